/*
 * Checks that versioning records shared edits. Two commits to one global parameter give two UPDATE
 * history rows by the committing user. The archived state read at times before, between and after
 * the commits gives the seed's value, then "First", then "Second". Listing the dirties gives
 * different answers for false and true and for each user. Creating a revision for the object
 * empties the true listing and stores the revision's comment.
 */
package solvitix.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.Date;
import java.util.Map;

import org.junit.Test;

import solvitix.ServerFixture;

import palio.server.PalioServer;
import torn.omea.framework.core.EditableContext;
import torn.omea.framework.core.ObjectContext;
import torn.omea.framework.core.OmeaObjectId;

public class VersioningTest extends ServerFixture {

    @Test
    public void commitsAreRecordedAndRevisionsClearTheDirties() throws Exception {
        startServer(PalioServer.loadSeed());
        Session session = login("designer", "designer");
        EditableContext edits = session.palio().sharedLocalContext();
        OmeaObjectId title = session.palio().pool("globals").getObjectId("site-title");
        // The timestamp must fall before the first commit, so the archived state read at it still
        // holds the seed's value.
        Date before = pause();
        edits.getEditable(title).setAttribute("value", "First");
        edits.commitChanges();
        // This timestamp falls after the first commit and before the second, so the state read at
        // it shows "First".
        Date between = pause();
        edits.getEditable(title).setAttribute("value", "Second");
        edits.commitChanges();

        assertEquals(2, session.versioningGetHistory(title).size());
        // Each row is asserted to hold the user at index 1 and the operation at index 2; both
        // commits by the designer are updates.
        for (Object[] row : session.versioningGetHistory(title)) {
            assertEquals("designer", row[1]);
            assertEquals("UPDATE", row[2]);
        }
        assertEquals("Demo site", state(session, title, before).get("value"));
        assertEquals("First", state(session, title, between).get("value"));
        assertEquals("Second", state(session, title, new Date()).get("value"));

        Session admin = login("admin", "admin");
        // With false the admin's list is empty while the designer's has one entry, so that listing
        // depends on who asks. With true the admin still sees the designer's changed object first.
        assertTrue(admin.versioningListDirties(false).isEmpty());
        assertEquals(title, admin.versioningListDirties(true).iterator().next()[0]);
        assertEquals(1, session.versioningListDirties(false).size());
        session.versioningCreateRevision("New title", Collections.singleton(title));
        // The revision takes the title out of the true listing, which held it just before.
        assertTrue(session.versioningListDirties(true).isEmpty());
        ObjectContext revisions = session.versioner().context();
        // Revision 0 is the first one in the versioner's context, and it carries the comment
        // passed above.
        assertEquals("New title", revisions.get(revisions.getObjects("revisions").get(0)).getAttribute("comment"));
    }

    /**
     * The sleeps on both sides keep the timestamp at least 20 ms from any commit before or after
     * it, so a millisecond clock cannot place it on a commit's time.
     */
    private static Date pause() throws InterruptedException {
        Thread.sleep(20);
        Date date = new Date();
        Thread.sleep(20);
        return date;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> state(Session session, OmeaObjectId id, Date date) throws Exception {
        // Element 1 of the archive state holds the attribute map, which is cast unchecked; "value"
        // is then read from it.
        return (Map<String, Object>) session.versioningGetArchiveState(id, date)[1];
    }
}
