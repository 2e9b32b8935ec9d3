// Stand-in for Minecraft, written from how vsie calls it; not the real code.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;
import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

/** Literal text or a translation key with arguments, followed by appended siblings. */
public class MutableComponent implements Component {
    private final String literal;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(String literal, String key, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.args = args;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent append(String text) {
        return append(Component.literal(text));
    }

    public MutableComponent withStyle(ChatFormatting... formats) {
        for (ChatFormatting format : formats) style = style.applyFormat(format);
        return this;
    }

    public MutableComponent withStyle(UnaryOperator<Style> change) {
        style = change.apply(style);
        return this;
    }

    @Override
    public String getString() {
        StringBuilder out = new StringBuilder();
        if (literal != null) out.append(literal);
        else {
            Object[] shown = new Object[args.length];
            for (int i = 0; i < args.length; i++) shown[i] = args[i] instanceof Component component ? component.getString() : args[i];
            String pattern = Language.getInstance().getOrDefault(key);
            try {
                // Java's String.format takes every specifier, such as %d; Minecraft's translations
                // take only %s, %n$s and %%, so other patterns come out differently.
                out.append(String.format(pattern, shown));
            } catch (java.util.IllegalFormatException exception) {
                out.append(pattern);
            }
        }
        for (Component sibling : siblings) out.append(sibling.getString());
        return out.toString();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof MutableComponent component && java.util.Objects.equals(component.literal, literal)
                && java.util.Objects.equals(component.key, key) && java.util.Arrays.equals(component.args, args)
                && component.siblings.equals(siblings) && component.style.equals(style);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(literal, key, siblings);
    }

    @Override
    public String toString() {
        return getString();
    }
}
