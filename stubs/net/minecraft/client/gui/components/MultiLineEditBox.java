// Stand-in for Minecraft 1.20.1 (net.minecraft): plain replacement, only the members SolreLix calls.
// Holds a real text value, capped at the character limit; the value listener hears each change.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

/**
 * Unlike Minecraft's box, the only edit here is backspace while focused and visible. Other keys,
 * typed characters, the font and the placeholder are ignored.
 */
public class MultiLineEditBox extends AbstractWidget {
    private String value = "";
    private int characterLimit = Integer.MAX_VALUE;
    private Consumer<String> valueListener = s -> {};

    public MultiLineEditBox(Font font, int x, int y, int width, int height, Component placeholder, Component message) {
        super(x, y, width, height, message);
    }

    public void m_239313_(int characterLimit) {
        this.characterLimit = characterLimit;
    }

    public void m_239273_(Consumer<String> valueListener) {
        this.valueListener = valueListener;
    }

    public void m_240159_(String text) {
        value = text.length() > characterLimit ? text.substring(0, characterLimit) : text;
        valueListener.accept(value);
    }

    public String m_239249_() {
        return value;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (!m_93696_() || !f_93624_) {
            return false;
        }
        if (keyCode == 259 && !value.isEmpty()) {
            m_240159_(value.substring(0, value.length() - 1));
            return true;
        }
        return false;
    }
}
