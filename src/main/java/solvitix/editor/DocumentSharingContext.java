/*
 * Keeps one SyntaxDocument per object id, so every editor that asks for the same object gets the
 * same instance and sees the others' edits. Each new document is also registered with the semantic
 * analyzer. The highlighting level and web language of each object are stored on their own and are
 * applied only when a document is made or when updateTokenizer is called. Deleting an item in the
 * edit context, or disposing the whole context, drops the documents and unregisters them from the
 * analyzer.
 */
package solvitix.editor;

import java.util.HashMap;
import java.util.Map;

import javax.swing.text.Document;
import javax.swing.text.StyleContext;

import solvitix.editor.features.SyntaxHighlightingFeature;
import solvitix.editor.features.semantic.SemanticAnalyzer;
import solvitix.modules.object.ObjectEditContext;
import solvitix.project.Session;

import palio.application.util.Utils;

import pl.com.torn.jpalio.lang.highlighting.ParagraphContext;

import torn.editor.context.EditContextAdapter;
import torn.editor.context.EditContextEvent;
import torn.editor.syntax.SyntaxDocument;
import torn.editor.syntax.Tokenizer;
import torn.omea.framework.core.OmeaObjectId;
import torn.util.Disposable;

/**
 * One highlighted document per object, shared by the editors showing it and registered with the semantic
 * analyzer; the objects' highlighting levels and web languages.
 */
public class DocumentSharingContext implements Disposable {

    public enum Level {
        NONE, SYNTAX, SEMANTIC
    }

    public enum WebLanguage {
        HTML, CSS, JAVA_SCRIPT
    }

    private final StyleContext styleContext;
    private final SemanticAnalyzer semanticAnalyzer;
    private final Map<OmeaObjectId, SyntaxDocument> documents = new HashMap<OmeaObjectId, SyntaxDocument>();
    /**
     * Ids with no entry fall back to SYNTAX and HTML in the getters below.
     */
    private final Map<OmeaObjectId, Level> levels = new HashMap<OmeaObjectId, Level>();
    private final Map<OmeaObjectId, WebLanguage> languages = new HashMap<OmeaObjectId, WebLanguage>();

    public DocumentSharingContext(Session session, StyleContext styleContext, ObjectEditContext editContext,
            SemanticAnalyzer semanticAnalyzer) {
        this.styleContext = styleContext;
        this.semanticAnalyzer = semanticAnalyzer;
        editContext.addEditContextListener(new EditContextAdapter() {
            public void itemDeleted(EditContextEvent e) {
                // Once the entry is removed, a later getSharedDocument for the same id builds a
                // fresh document from the text passed then.
                documents.remove(e.getItem());
                semanticAnalyzer.unregisterDocument((OmeaObjectId) e.getItem());
            }
        });
    }

    /** The object's shared document, made with the text when there is none yet; for no object, a new empty one. */
    public Document getSharedDocument(OmeaObjectId id, Long typeId, String text) {
        if (id == null) {
            // Documents for no object are neither cached nor registered, so each such call returns
            // a new one.
            return createDocument(0, WebLanguage.HTML, Level.NONE, "");
        }
        SyntaxDocument document = documents.get(id);
        if (document == null) {
            // The text argument is used only here; when a document already exists it is returned
            // as it is and the text is ignored. A null type id is passed on as 0.
            document = createDocument(typeId != null ? typeId : 0, getWebLanguage(id), getHighlightingLevel(id), text);
            documents.put(id, document);
            semanticAnalyzer.registerDocument(id, document);
        }
        return document;
    }

    public SyntaxDocument createDocument(long typeID, WebLanguage language, Level level, String initialText) {
        SyntaxDocument document = new SyntaxDocument(styleContext, tokenizer(language, level));
        Utils.setText(document, initialText);
        return document;
    }

    public Level getHighlightingLevel(OmeaObjectId id) {
        return levels.getOrDefault(id, Level.SYNTAX);
    }

    /**
     * This only stores the level; an existing document keeps its tokenizer until updateTokenizer
     * is called for the id.
     */
    public void setHighlightingLevel(OmeaObjectId id, Level level) {
        levels.put(id, level);
    }

    public WebLanguage getWebLanguage(OmeaObjectId id) {
        return languages.getOrDefault(id, WebLanguage.HTML);
    }

    /**
     * As with the level, an existing document picks up the change only through updateTokenizer.
     */
    public void setHighlightingType(OmeaObjectId id, WebLanguage language) {
        languages.put(id, language);
    }

    /** Highlights the object's document for its level and language. */
    public void updateTokenizer(OmeaObjectId id) {
        SyntaxDocument document = documents.get(id);
        if (document != null) {
            document.setTokenizer(tokenizer(getWebLanguage(id), getHighlightingLevel(id)));
        }
    }

    /**
     * NONE gets the empty tokenizer whatever the language; SYNTAX and SEMANTIC both get the Palio
     * web tokenizer for the language.
     */
    private static Tokenizer<ParagraphContext> tokenizer(WebLanguage language, Level level) {
        return level == Level.NONE ? SyntaxHighlightingFeature.getEmptyTokenizer()
                : SyntaxHighlightingFeature.getPalioWebTokenizer(language);
    }

    /**
     * Every cached id is unregistered before the map is cleared; the level and language maps are
     * kept.
     */
    public void dispose() {
        for (OmeaObjectId id : documents.keySet()) {
            semanticAnalyzer.unregisterDocument(id);
        }
        documents.clear();
    }
}
