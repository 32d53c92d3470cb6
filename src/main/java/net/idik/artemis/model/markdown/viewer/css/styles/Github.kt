/*
 * The default style sheet fills its rules in init, at construction. A subclass's own init runs
 * after this one and can add rules on top. A repeated selector merges its declarations into the
 * existing rule, and a repeated property replaces the earlier value and moves to the end.
 */
package net.idik.artemis.model.markdown.viewer.css.styles

import net.idik.artemis.model.markdown.viewer.css.StyleSheet

/**
 * The base sheet: plain, readable GitHub-like rules that the app's sheets add to.
 */
open class Github : StyleSheet() {
    init {
        addRule("body",
                "font-family: -apple-system, 'Helvetica Neue', Helvetica, Arial, sans-serif",
                "font-size: 16px",
                "line-height: 1.6",
                "color: #333",
                "background-color: #fff",
                "padding: 16px",
                "word-wrap: break-word")
        // The grouped selector is its own key, so the later "h1" rule does not merge into it. Both
        // rules are emitted, and the single-heading one comes after.
        addRule("h1, h2, h3, h4, h5, h6",
                "margin-top: 24px",
                "margin-bottom: 16px",
                "font-weight: 600",
                "line-height: 1.25")
        addRule("h1", "font-size: 2em", "padding-bottom: 0.3em", "border-bottom: 1px solid #eaecef")
        addRule("h2", "font-size: 1.5em", "padding-bottom: 0.3em", "border-bottom: 1px solid #eaecef")
        addRule("h3", "font-size: 1.25em")
        addRule("h4", "font-size: 1em")
        addRule("h5", "font-size: 0.875em")
        addRule("h6", "font-size: 0.85em", "color: #6a737d")
        addRule("p", "margin-top: 0", "margin-bottom: 16px")
        addRule("a", "color: #0366d6", "text-decoration: none")
        addRule("ul, ol", "padding-left: 2em", "margin-top: 0", "margin-bottom: 16px")
        addRule("li + li", "margin-top: 0.25em")
        addRule("code",
                "font-family: Menlo, Consolas, 'Liberation Mono', monospace",
                "font-size: 85%",
                "padding: 0.2em 0.4em",
                "background-color: rgba(27,31,35,0.05)",
                "border-radius: 3px")
        addRule("pre",
                "padding: 16px",
                "overflow: auto",
                "font-size: 85%",
                "line-height: 1.45",
                "background-color: #f6f8fa",
                "border-radius: 3px")
        // Undoes the inline code padding, size and background for code inside pre blocks. It is
        // more specific than the plain code rule and also comes later, so it wins.
        addRule("pre code",
                "padding: 0",
                "font-size: 100%",
                "background-color: transparent",
                "white-space: pre")
        // Block display with overflow auto lets a wide table scroll sideways inside the page width
        // instead of widening the page.
        addRule("table",
                "display: block",
                "width: 100%",
                "overflow: auto",
                "border-collapse: collapse",
                "border-spacing: 0",
                "margin-bottom: 16px")
        addRule("th, td", "padding: 6px 13px", "border: 1px solid #dfe2e5")
        addRule("th", "font-weight: 600")
        // Gives every even row within its parent a light background.
        addRule("tr:nth-child(2n)", "background-color: #f6f8fa")
        addRule("blockquote",
                "margin: 0 0 16px",
                "padding: 0 1em",
                "color: #6a737d",
                "border-left: 0.25em solid #dfe2e5")
        addRule("hr",
                "height: 0.25em",
                "padding: 0",
                "margin: 24px 0",
                "background-color: #e1e4e8",
                "border: 0")
        // Images shrink to fit the page width but are never enlarged.
        addRule("img", "max-width: 100%", "box-sizing: content-box")
    }
}
