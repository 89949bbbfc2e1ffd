// Stand-in for Minecraft 1.20.1 (net.minecraft): plain replacement, only the members SolreLix calls.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public class MutableComponent implements Component {
    private final String text;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private final List<ChatFormatting> formats = new ArrayList<>();

    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    public MutableComponent m_130940_(ChatFormatting format) {
        formats.add(format);
        return this;
    }

    @Override
    public String getString() {
        StringBuilder sb = new StringBuilder();
        if (key == null) {
            sb.append(text);
        } else {
            format(sb, Language.m_128107_().m_6834_(key));
        }
        for (Component sibling : siblings) sb.append(sibling.getString());
        return sb.toString();
    }

    /** Fills %s, %d, %n$s and %% from the arguments; a bad pattern leaves the text as it is. */
    private void format(StringBuilder sb, String pattern) {
        StringBuilder out = new StringBuilder();
        int next = 0;
        int i = 0;
        while (i < pattern.length()) {
            char c = pattern.charAt(i);
            // A trailing % is kept as text; real translations leave such text unfilled.
            if (c != '%' || i + 1 >= pattern.length()) {
                out.append(c);
                i++;
                continue;
            }
            int j = i + 1;
            while (j < pattern.length() && Character.isDigit(pattern.charAt(j))) j++;
            int index = next;
            if (j > i + 1 && j < pattern.length() && pattern.charAt(j) == '$') {
                index = Integer.parseInt(pattern.substring(i + 1, j)) - 1;
                j++;
            } else {
                j = i + 1;
            }
            char conv = j < pattern.length() ? pattern.charAt(j) : 0;
            if (conv == '%' && j == i + 1) {
                out.append('%');
            } else if ((conv == 's' || conv == 'd') && index >= 0 && index < args.length) {
                Object arg = args[index];
                out.append(arg instanceof Component comp ? comp.getString() : String.valueOf(arg));
                if (j == i + 1) next++;
            } else {
                sb.append(pattern);
                return;
            }
            i = j + 1;
        }
        sb.append(out);
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof MutableComponent c && Objects.equals(c.text, text) && Objects.equals(c.key, key)
                && Arrays.equals(c.args, args) && c.siblings.equals(siblings) && c.formats.equals(formats);
    }

    @Override
    public int hashCode() {
        return Objects.hash(text, key, Arrays.hashCode(args), siblings, formats);
    }

    @Override
    public String toString() {
        return getString();
    }
}
