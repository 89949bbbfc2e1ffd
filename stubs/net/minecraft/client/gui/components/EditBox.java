// Stand-in for Minecraft 1.20.1 (net.minecraft): plain replacement, only the members SolreLix calls.
// Holds a real text value: the filter decides which values are taken, the length is capped;
// backspace (259) deletes the last character while focused.
package net.minecraft.client.gui.components;

import java.util.function.Predicate;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private String value = "";
    private int maxLength = 32;
    private Predicate<String> filter = s -> true;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public void m_94144_(String text) {
        if (!filter.test(text)) {
            return;
        }
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
    }

    public String m_94155_() {
        return value;
    }

    public void m_94199_(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) {
            m_94144_(value.substring(0, maxLength));
        }
    }

    public void m_94153_(Predicate<String> filter) {
        this.filter = filter;
    }

    public void m_94120_() {
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (!m_93696_() || !f_93624_) {
            return false;
        }
        if (keyCode == 259 && !value.isEmpty()) {
            m_94144_(value.substring(0, value.length() - 1));
            return true;
        }
        return false;
    }
}
