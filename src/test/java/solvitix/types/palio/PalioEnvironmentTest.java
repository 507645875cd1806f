/*
 * Checks how edits reach the server through the shared edit context and through a
 * TransactionContext. A new page that is committed comes back with key 3 and with its code and
 * type. Edits that are cancelled or rolled back leave the stored code as it was, even when commits
 * follow them. A commit refused for a duplicate object stores no part of its batch and must be
 * cancelled. A transaction whose delete breaks a reference reports the error to its listener
 * instead of throwing, and the type stays.
 */
package solvitix.types.palio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import solvitix.ServerFixture;

import palio.server.PalioServer;
import torn.omea.framework.core.EditableContext;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.std.SimplePool;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.queries.Queries;
import torn.omea.framework.transaction.ErrorReportingEditableContextListener;
import torn.omea.framework.transaction.TransactionContext;

public class PalioEnvironmentTest extends ServerFixture {

    @Test
    public void committedChangesAreReadBackAndCancelledOnesDropped() throws Exception {
        startServer(PalioServer.loadSeed());
        PalioEnvironment palio = login("designer", "designer").palio();
        EditableContext edits = palio.sharedLocalContext();
        OmeaObject page = edits.newTransitoryObject(Queries.all(palio.pool("pages")));
        // The object is created transitory and made permanent before its attributes are set, so
        // that the commit stores it.
        page.makePermanent();
        page.setAttribute("code", "news");
        page.setReference("type", palio.types.pool().getObjectId(2L));
        edits.commitChanges();
        OmeaObjectId id = page.getId();
        // The pool gives the new page key 3, read through SimplePool.Id.
        assertEquals(3L, ((SimplePool.Id) id).getKey());
        assertTrue(new PalioType(palio, "pages").all().getObjects().contains(id));
        assertEquals("news", palio.context().get(id).getAttribute("code"));
        assertEquals(palio.types.pool().getObjectId(2L), palio.context().get(id).getReference("type"));

        edits.getEditable(id).setAttribute("code", "draft");
        // The cancel drops "draft" before anything is committed.
        edits.cancelChanges();
        TransactionContext transaction = new TransactionContext(palio.context());
        transaction.getEditable(id).makeTransitory();
        // The rollback removes the pending delete, so the commit after it leaves the page in
        // place.
        transaction.rollback();
        transaction.commit();
        // Nothing is pending by now, so this commit changes nothing.
        edits.commitChanges();
        // The reload makes the assert read the server's value and not a cached one.
        palio.context().reload("pages");
        assertEquals("news", palio.context().get(id).getAttribute("code"));
    }

    @Test
    public void refusedCommitLeavesNothingBehind() throws Exception {
        startServer(PalioServer.loadSeed());
        PalioEnvironment palio = login("designer", "designer").palio();
        EditableContext edits = palio.sharedLocalContext();
        OmeaObjectId home = palio.pool("objects").getObjectId(1L);
        edits.getEditable(home).setAttribute("name", "Start");
        // The new object is given the id of an existing global, so the whole commit is refused.
        // The name change to object 1 in the same batch is not stored either.
        edits.newTransitoryObject(Queries.is(palio.pool("globals").getObjectId("site-title"))).makePermanent();
        try {
            edits.commitChanges();
            fail();
        } catch (OmeaException e) {
            assertEquals("Object globals:site-title already exists", e.getMessage());
        }
        // The cancel clears the refused edits from the shared context, so later commits do not
        // carry them again.
        edits.cancelChanges();
        palio.context().reload("objects");
        assertEquals("Home", palio.context().get(home).getAttribute("name"));

        TransactionContext transaction = new TransactionContext(palio.context());
        ErrorReportingEditableContextListener errors = new ErrorReportingEditableContextListener();
        transaction.addEditableContextListener(errors);
        // Type 4 is made transitory, which here means a delete, while media:1 still refers to it.
        transaction.getEditable(palio.types.pool().getObjectId(4L)).makeTransitory();
        // The commit does not throw; its error reaches the listener, which keeps the last one.
        transaction.commit();
        assertEquals("Object media:1 refers to the missing types:4", errors.getLastError().getMessage());
        transaction.dispose();
        palio.context().reload("types");
        // The delete was not stored, so type 4 is still read back with the name "Images" after the
        // reload.
        assertEquals("Images", palio.context().get(palio.types.pool().getObjectId(4L)).getAttribute("name"));
    }
}
