/*
 * Builds the same markdown stylesheet as ArtemisCss, coloured from the theme the context carries.
 * The init block first reads colours from the context, releases the TypedArray, then calls the
 * inherited addRule with colour declarations filled in by toRgbString. Headings and paragraphs
 * take the primary text colour, while blockquotes, lists and code take the secondary one, and the
 * body background takes the window background.
 */
package net.idik.artemis.model.markdown.viewer.css.styles

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.util.TypedValue

import net.idik.artemis.R

@SuppressLint("ResourceType")
class ArtemisDayNightCss(val context: Context) : Github() {

    init {
        val value = TypedValue()
        // getColor below reads by position in this array: 0 is the window background, 1 primary
        // text, 2 secondary text and 5 the foreground.
        val typedArray = context.obtainStyledAttributes(value.resourceId,
                intArrayOf(android.R.attr.windowBackground, android.R.attr.textColorPrimary, android.R.attr.textColorSecondary, R.attr.primary_color, R.attr.accent_color, android.R.attr.colorForeground))
        // A missing attribute falls back to black, or to white for the foreground, so every rule
        // below still gets a colour.
        val windowBackground = typedArray.getColor(0, Color.BLACK)
        val textColorPrimary = typedArray.getColor(1, Color.BLACK)
        val textColorSecondary = typedArray.getColor(2, Color.BLACK)
        val colorForeground = typedArray.getColor(5, Color.WHITE)
        // Recycle only after every read, because a TypedArray must not be used once it has been
        // recycled.
        typedArray.recycle()

        addRule("body",
                "line-height: 2.0",
                "font-size: 16px",
                "padding: 0px",
                "background-color: ${toRgbString(windowBackground)}")
        addRule(".scrollup",
                "visibility: hidden",
                "display: none")
        addRule("h1",
                "line-height: 1.3",
                "margin-top: 40px",
                "margin-bottom: 40px",
                "color: ${toRgbString(textColorPrimary)}")
        addRule("h2",
                "line-height: 1.2",
                "margin-top: 34px",
                "margin-bottom: 30px",
                "color: ${toRgbString(textColorPrimary)}")
        addRule("h3",
                "line-height: 1.2",
                "margin-top: 24px",
                "margin-bottom: 20px",
                "color: ${toRgbString(textColorPrimary)}")
        addRule("h4",
                "margin-top: 24px",
                "margin-bottom: 20px",
                "color: ${toRgbString(textColorPrimary)}")
        addRule("h5",
                "margin-top: 20px",
                "margin-bottom: 20px",
                "color: ${toRgbString(textColorPrimary)}")
        addRule("h6",
                "margin-top: 20px",
                "margin-bottom: 20px",
                "color: ${toRgbString(textColorPrimary)}")
        addRule("p",
                "margin-left: 0px",
                "margin-right: 0px",
                "margin-bottom: 28px",
                "color: ${toRgbString(textColorPrimary)}")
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
                "color: ${toRgbString(textColorSecondary)}")
        addRule("ul",
                "color: ${toRgbString(textColorSecondary)}")
        addRule("ol",
                "color: ${toRgbString(textColorSecondary)}")

        // code, pre and .hljs all use the foreground colour as their background, so inline code,
        // code blocks and highlighted blocks share one backing colour.
        addRule("code",
                "color: ${toRgbString(textColorSecondary)}",
                "background-color: ${toRgbString(colorForeground)}")
        addRule("pre",
                "background-color: ${toRgbString(colorForeground)}")
        addRule(".hljs",
                "color: ${toRgbString(textColorSecondary)}",
                "background-color: ${toRgbString(colorForeground)}")
    }

    /**
     * Masks out the alpha byte and writes red, green and blue as decimals. For example, 0xFF336699
     * gives rgb(51,102,153), so a translucent theme colour comes out opaque.
     */
    private fun toRgbString(color: Int): String {
        val r = (color and 0xff0000).ushr(16)
        val g = (color and 0x00ff00).ushr(8)
        val b = color and 0x0000ff
        return "rgb($r,$g,$b)"
    }

}
