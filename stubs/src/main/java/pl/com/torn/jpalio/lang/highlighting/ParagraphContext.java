// Stand-in for pl.com.torn.jpalio.lang.highlighting.ParagraphContext, written from this project's calls.
package pl.com.torn.jpalio.lang.highlighting;

/** The state a paragraph of Palio web text starts in, for its tokenizers. */
public interface ParagraphContext {
}
