package net.idik.utils.keyboard

interface KeyboardHeightObserver {
    /**
     * @param height the soft keyboard's height in pixels, 0 when it is hidden
     * @param orientation the screen's orientation (Configuration.ORIENTATION_*)
     */
    fun onKeyboardHeightChanged(height: Int, orientation: Int)
}
