// Stand-in for torn.editor.syntax.Tokenizer, written from this project's calls.
package torn.editor.syntax;

/** Splits text into tokens for highlighting; C is the state a paragraph of text starts in. */
public interface Tokenizer<C> {

    /** The kind of token each character of the text belongs to, or null for plain text. */
    String[] tokenize(String text);
}
