/*
 * Parses Palio template code with PalioParser and checks the element tree. It covers translation
 * calls in both the $# and $lang.getTranslation forms, which element a caret offset matches, and
 * assignments, reads and object calls with their source and name ranges. It also covers constant
 * values and recovery from broken code. The HTML around the Palio code produces no elements.
 */
package solvitix.model.palio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.math.BigDecimal;
import java.util.List;

import org.junit.Test;

import solvitix.model.palio.element.PalioModelConstant;
import solvitix.model.palio.element.PalioModelMethod;
import solvitix.model.palio.element.PalioModelObjectCall;
import solvitix.model.palio.element.PalioModelVariable;
import solvitix.model.palio.element.PalioModelVariableAssignment;

public class PalioParserTest {

    @Test
    public void translationCallIsFoundFromTheCaretInItsArguments() {
        String code = "<p>$#(\"key\", \"cat\")</p>\n<b>$text.toLower($lang.getTranslation(\"k\",\"c\"))</b>";
        PalioInternalModel model = PalioParser.parse(code);

        // One character into the "key" constant; translationAt climbs from there to the call.
        PalioModelMethod hash = translationAt(model, code.indexOf("key") + 1);
        assertEquals("$#(\"key\", \"cat\")", code.substring(hash.getElementStart(), hash.getElementEnd()));
        assertEquals(List.of("key", "cat"), values(hash));

        // A caret on the opening quote of "c" still counts as inside that constant.
        PalioModelMethod nested = translationAt(model, code.indexOf("\"c\""));
        assertEquals("$lang.getTranslation(\"k\",\"c\")", code.substring(nested.getElementStart(), nested.getElementEnd()));
        assertEquals(List.of("k", "c"), values(nested));

        assertNull(PalioModelElement.getMatchingElement(code.indexOf("<b>"), model));
        // A caret on the method name matches the call itself rather than one of its arguments.
        assertEquals(nested, PalioModelElement.getMatchingElement(code.indexOf("getTranslation"), model));
    }

    @Test
    public void assignmentsReadsAndObjectCallsKeepTheirRanges() {
        // The Palio string escapes its inner quotes, which decode to A "b". Spaces inside $=( @n ,
        // -2.5 ) are allowed, and the number parses as a BigDecimal.
        String code = "$=(@title, \"A \\\"b\\\"\")<h1>$@title</h1>$=( @n , -2.5 ) $*page.header";
        List<PalioModelElement> elements = PalioParser.parse(code).getChildren();
        // The HTML tags between them add no elements, leaving two assignments, a read and an
        // object call.
        assertEquals(4, elements.size());

        PalioModelVariableAssignment title = (PalioModelVariableAssignment) elements.get(0);
        assertEquals("title", name(code, title));
        assertEquals("A \"b\"", ((PalioModelConstant) title.getValue()).getValue());
        PalioModelVariable read = (PalioModelVariable) elements.get(1);
        assertEquals("$@title", code.substring(read.getElementStart(), read.getElementEnd()));
        assertEquals("title", name(code, read));
        PalioModelVariableAssignment n = (PalioModelVariableAssignment) elements.get(2);
        assertEquals("n", name(code, n));
        assertEquals(new BigDecimal("-2.5"), ((PalioModelConstant) n.getValue()).getValue());
        PalioModelObjectCall call = (PalioModelObjectCall) elements.get(3);
        assertEquals("page.header", name(code, call));
        // The object call's range runs to the end of the code, including the dotted name.
        assertEquals("$*page.header", code.substring(call.getElementStart()));

        // broken code is skipped, what parses inside it is still found
        List<PalioModelElement> broken = PalioParser.parse("$#(\"open $=(@x, $@y $a.b(").getChildren();
        // Of the unclosed $#(, string, assignment and $a.b( call, only the read of y comes out.
        assertEquals(1, broken.size());
        assertEquals("y", broken.get(0).getName());
    }

    // the lookup InternationalizationUsingModuleLang does
    private static PalioModelMethod translationAt(PalioInternalModel model, int caret) {
        // The element at the caret is a constant argument, and its grandparent is the call. Both
        // call forms carry the internal name lang.getTranslation.
        PalioModelMethod method = (PalioModelMethod) PalioModelElement.getMatchingElement(caret, model).getParent()
                .getParent();
        assertEquals("lang.getTranslation", method.getInternalName());
        return method;
    }

    private static List<Object> values(PalioModelMethod method) {
        // Each parameter is cast to a constant, so any other kind of argument fails with a
        // ClassCastException.
        return method.getParameters().stream().map(p -> ((PalioModelConstant) p).getValue()).toList();
    }

    private static String name(String code, PalioModelElement element) {
        // The name offsets must cut exactly the name out of the source.
        assertEquals(code.substring(element.getNameStartOffset(), element.getNameEndOffset()), element.getName());
        return element.getName();
    }
}
