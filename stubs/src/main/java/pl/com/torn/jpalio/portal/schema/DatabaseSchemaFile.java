// Stand-in for pl.com.torn.jpalio.portal.schema.DatabaseSchemaFile, written from this project's calls.
package pl.com.torn.jpalio.portal.schema;

import java.io.Serializable;
import java.util.Date;

/** A database schema file stored on the server. */
public class DatabaseSchemaFile implements Serializable {

    private final Long id;
    private final String code;
    private final String version;
    private final String content;
    private final Date date;

    public DatabaseSchemaFile(Long id, String code, String version, String content, Date date) {
        this.id = id;
        this.code = code;
        this.version = version;
        this.content = content;
        this.date = date;
    }

    public Long getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getVersion() {
        return version;
    }

    public String getContent() {
        return content;
    }

    public Date getDate() {
        return date;
    }
}
