/*
 * Scans the text for each '$' and tries to parse an element there, moving a single cursor pos
 * through the text. element chooses the kind by what follows the '$', call and assignment read
 * their arguments through argument, and argument recurses into element for a nested '$'. match,
 * skip and symbol advance pos only on success. Each parse call uses its own private parser
 * instance.
 */
package solvitix.model.palio;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import solvitix.model.palio.element.PalioModelConstant;
import solvitix.model.palio.element.PalioModelMethod;
import solvitix.model.palio.element.PalioModelObjectCall;
import solvitix.model.palio.element.PalioModelVariable;
import solvitix.model.palio.element.PalioModelVariableAssignment;

/**
 * Builds the model of Palio code. Modelled are calls <code>$module.function(args)</code> and
 * <code>$#(args)</code> (same as <code>$lang.getTranslation(args)</code>), assignments <code>$=(@name, value)</code>,
 * variable reads <code>$@name</code> and object calls <code>$*code</code>; arguments are string constants, numbers
 * and these elements. Any other text, and code that does not parse, is skipped.
 */
public class PalioParser {

    /**
     * At least one dot is required: "lang.get" matches, "foo" does not.
     */
    private static final Pattern METHOD_NAME = Pattern.compile("\\w+(\\.\\w+)+");
    /**
     * Unlike METHOD_NAME, no dot is needed, so "menu" is a valid code.
     */
    private static final Pattern CODE = Pattern.compile("\\w+(\\.\\w+)*");
    private static final Pattern VARIABLE = Pattern.compile("@(\\w+)");
    /**
     * Group 1 holds a string's content, with backslash escapes; group 2 a number with an optional
     * minus and fraction, e.g. "-1.5".
     */
    private static final Pattern CONSTANT = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"|(-?\\d+(\\.\\d+)?)");
    /**
     * Replaces each backslash and the character after it by that character, so \" becomes ".
     */
    private static final Pattern ESCAPE = Pattern.compile("\\\\(.)");

    private final String text;
    private int pos;

    private PalioParser(String text) {
        this.text = text;
    }

    public static PalioInternalModel parse(String text) {
        PalioParser parser = new PalioParser(text);
        List<PalioModelElement> elements = new ArrayList<>();
        // A text without '$' gives a model with no children.
        int start = text.indexOf('$');
        while (start >= 0) {
            parser.pos = start;
            PalioModelElement element = parser.element();
            if (element != null) {
                elements.add(element);
            }
            // After a success the search resumes at the end of the element, so nested '$' are not
            // parsed again as top-level; after a failure it resumes one character on. Example: in
            // "$a.b(x) $@v" the call fails at x, and the search from index 1 still finds "$@v".
            start = text.indexOf('$', element != null ? parser.pos : start + 1);
        }
        return new PalioInternalModel(elements, text.length());
    }

    // the element starting with the '$' at pos, or null
    private PalioModelElement element() {
        // start is the '$'; pos moves past it.
        int start = pos++;
        Matcher name;
        PalioModelElement element;
        if (skip("#")) {
            // $# has no name text of its own, so the '#' stands as the name range: a "$#(" at 0
            // gives 1 to 2.
            element = call("lang.getTranslation", start + 1, start + 2);
        } else if (skip("=(")) {
            element = assignment();
        } else if (skip("*")) {
            // "$*" not followed by a code gives no element.
            element = (name = match(CODE)) != null ? new PalioModelObjectCall(name.group(), name.start(), name.end()) : null;
        } else if ((name = match(VARIABLE)) != null) {
            // Group 1 offsets leave out the '@', so the name range covers just the identifier.
            element = new PalioModelVariable(name.group(1), name.start(1), name.end(1));
        } else {
            // "$foo(1)" gives null here, since METHOD_NAME needs a dot.
            element = (name = match(METHOD_NAME)) != null ? call(name.group(), name.start(), name.end()) : null;
        }
        if (element != null) {
            // Failed elements get no range; a success spans from the '$' to pos, just past the
            // closing ')' or the name.
            element.setRange(start, pos);
        }
        return element;
    }

    private PalioModelMethod call(String name, int nameStart, int nameEnd) {
        // The '(' must follow the name directly; skip, unlike symbol, allows no spaces before it.
        if (!skip("(")) {
            return null;
        }
        List<PalioModelElement> parameters = new ArrayList<>();
        // "()" gives an empty parameter list; a trailing comma as in "(1,)" makes argument fail
        // and the whole call null.
        if (!symbol(")")) {
            do {
                PalioModelElement parameter = argument();
                if (parameter == null) {
                    return null;
                }
                parameters.add(parameter);
            } while (symbol(","));
            if (!symbol(")")) {
                return null;
            }
        }
        return new PalioModelMethod(name, nameStart, nameEnd, parameters);
    }

    private PalioModelVariableAssignment assignment() {
        // Spaces are allowed before @name and, through symbol, before ',' and ')'.
        skipSpaces();
        Matcher name = match(VARIABLE);
        if (name == null || !symbol(",")) {
            return null;
        }
        PalioModelElement value = argument();
        return value != null && symbol(")")
                ? new PalioModelVariableAssignment(name.group(1), name.start(1), name.end(1), value) : null;
    }

    private PalioModelElement argument() {
        skipSpaces();
        // A nested element is parsed recursively and gets its range from element.
        if (text.startsWith("$", pos)) {
            return element();
        }
        Matcher constant = match(CONSTANT);
        if (constant == null) {
            return null;
        }
        PalioModelConstant element = new PalioModelConstant(constant.group(1) != null
                ? ESCAPE.matcher(constant.group(1)).replaceAll("$1") : new BigDecimal(constant.group(2)));
        // The range of a string includes its quotes.
        element.setRange(constant.start(), constant.end());
        return element;
    }

    private Matcher match(Pattern pattern) {
        // lookingAt within the region requires the match to begin exactly at pos.
        Matcher matcher = pattern.matcher(text).region(pos, text.length());
        if (!matcher.lookingAt()) {
            return null;
        }
        // pos moves only on a match, so a failed match leaves the cursor for the next alternative.
        pos = matcher.end();
        return matcher;
    }

    private boolean skip(String expected) {
        // On a mismatch pos is unchanged.
        if (!text.startsWith(expected, pos)) {
            return false;
        }
        pos += expected.length();
        return true;
    }

    private boolean symbol(String expected) {
        skipSpaces();
        return skip(expected);
    }

    private void skipSpaces() {
        // Character.isWhitespace also counts line breaks, so arguments may span lines.
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
            pos++;
        }
    }
}
