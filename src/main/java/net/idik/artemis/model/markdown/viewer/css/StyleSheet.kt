package net.idik.artemis.model.markdown.viewer.css

/**
 * CSS rules in the order they were first added. A later rule for the same selector adds its
 * declarations to the earlier one; a property declared again is moved to the end with its new
 * value, so it wins as it would in a later rule.
 */
abstract class StyleSheet {

    private val rules = LinkedHashMap<String, LinkedHashMap<String, String>>()

    fun addRule(selector: String, vararg declarations: String) {
        val rule = rules.getOrPut(selector) { LinkedHashMap() }
        declarations.forEach {
            val property = it.substringBefore(':').trim()
            rule.remove(property)
            rule[property] = it.trim()
        }
    }

    fun toCss(): String = rules.entries.joinToString("\n") { (selector, declarations) ->
        "$selector {${declarations.values.joinToString("") { "$it;" }}}"
    }
}
