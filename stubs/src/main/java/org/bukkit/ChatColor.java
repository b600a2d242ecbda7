// Stand-in for the host server's API (not the real one): the chat colours that the plug-in uses.
package org.bukkit;

public enum ChatColor {
    DARK_BLUE('1'), BLUE('9'), GOLD('6'), RESET('r');

    public static final char COLOR_CHAR = '\u00A7';

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return new String(new char[] {COLOR_CHAR, code});
    }

    /** The text without colour codes, as the console prints it. */
    public static String stripColor(String text) {
        // Only lowercase codes are stripped; Bukkit also strips uppercase ones.
        return text.replaceAll(COLOR_CHAR + "[0-9a-fk-or]", "");
    }
}
