/*
 * Builds a fixed stylesheet on top of Github for rendered markdown. The init block calls the
 * inherited addRule once per selector, with that selector followed by its declarations. It sets
 * body spacing, heading line heights and margins, and paragraph, image and blockquote layout, and
 * the only colours are the fixed blockquote greys.
 */
package net.idik.artemis.model.markdown.viewer.css.styles

class ArtemisCss : Github() {
    init {
        addRule("body",
                "line-height: 2.0",
                "font-size: 16px",
                "padding: 0px")
        // display none takes the element out of layout; visibility hidden on its own would still
        // leave its space.
        addRule(".scrollup",
                "visibility: hidden",
                "display: none")
        addRule("h1",
                "line-height: 1.3",
                "margin-top: 40px",
                "margin-bottom: 40px")
        addRule("h2",
                "line-height: 1.2",
                "margin-top: 34px",
                "margin-bottom: 30px")
        addRule("h3",
                "line-height: 1.2",
                "margin-top: 24px",
                "margin-bottom: 20px")
        addRule("h4",
                "margin-top: 24px",
                "margin-bottom: 20px")
        addRule("h5",
                "margin-top: 20px",
                "margin-bottom: 20px")
        addRule("h6",
                "margin-top: 20px",
                "margin-bottom: 20px")
        addRule("p",
                "margin-left: 0px",
                "margin-right: 0px",
                "margin-bottom: 28px")
        // max-width 100% scales down any image wider than its container, while narrower images
        // keep their own size.
        addRule("img",
                "margin-left: 0px",
                "margin-right: 0px",
                "vertical-align: middle",
                "border: 0",
                "max-width: 100%")
        addRule("blockquote",
                "padding: 0px 20px",
                "margin: 0 0 20px",
                "font-size: 14px",
                "border-left: 5px solid #eee",
                "color: #7e7e7e")
    }
}
