package com.solrelix.special;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Registry of all known special property keys.
 *
 * Properties are written as a comma-separated string of key=value pairs, e.g.:
 *
 * <pre>
 *   blockSoundType=wood,blockBounciness=1.2,blockFalling=true,blockKnockback=0.5,blockSpread=true,blockOnStepKnockback=0.1
 * </pre>
 */
public class SpecialPropertyRegistry {

    /** All recognized special property keys in their canonical spelling; lookups ignore case. */
    public static final Set<String> KNOWN_KEYS = new LinkedHashSet<>(List.of(
            // ── Block Properties ──────────────────────────────────
            "blockOnStepKnockback",          // double
            "blockKnockback",                // double
            "blockBounciness",               // double
            "blockFalling",                  // boolean
            "blockDamage",                   // double
            "blockHeal",                     // double
            "blockPotionEffect",             // String  — mob effect registry id  (e.g. "minecraft:poison")
            "blockPotionEffectDuration",     // int     — effect duration in ticks
            "blockPotionEffectAmplifier",    // int     — effect amplifier level
            "blockExperience",               // int
            "blockDropSelf",                 // boolean
            "blockRedstoneEmitter",          // boolean
            "blockRedstoneSignal",           // int
            "blockRedstoneStrong",           // boolean
            "blockRedstoneConductor",        // boolean
            "blockLightOpacity",             // int
            "blockSoundType",                // String  — stone, wood, gravel, grass, metal, glass, wool,
                                             //           sand, snow, slime, honey, anvil, amethyst, bone,
                                             //           netherite, chain, mud, sculk
            "blockPhasing",                  // boolean
            "blockSpread",                   // boolean
            "blockSpreadChance",             // int
            "breakInto",                     // String  — namespaced id without spaces
            "breakLoot",                     // String  — namespaced id without spaces

            // ── Item Properties ───────────────────────────────────
            "itemEditable",                  // boolean
            "itemSaturation",                // double
            "itemNutrition",                 // int
            "itemPush",                      // double
            "itemEffect",                    // String  — mob effect registry id
            "itemEffectDuration",            // int     — effect duration in ticks
            "itemEffectAmplifier",           // int     — effect amplifier
            "itemAlwaysEdible",              // boolean
            "itemGlow",                      // boolean
            "itemEatTime",                   // int     — ticks
            "itemDrinkTime",                 // int     — ticks
            "itemEffectMode",                // String  — "drink", "splash", "lingering"
            "itemProjectile",                // String  — namespaced id without spaces
            "itemProjectileSpeed",           // double

            // ── Armor Properties ──────────────────────────────────
            "armorEffect",                   // String  — mob effect registry id
            "armorEffectDuration",           // int     — effect duration in ticks
            "armorEffectAmplifier",          // int     — effect amplifier

            // ── Liquid Block Properties ───────────────────────────
            "liquidSpeed",                   // int
            "liquidRange",                   // int
            "liquidSlopeSearch",             // int
            "liquidLuminosity",              // int
            "liquidDensity",                 // int

            // ── Block Behaviour Properties ────────────────────────
            "burnTime"                       // int     — ticks
    ));

    // ── Validation ────────────────────────────────────────────────────────────
    public static boolean isKnownKey(String key) {
        // Case-insensitive linear scan over every key. A null key matches nothing and returns
        // false.
        return KNOWN_KEYS.stream().anyMatch(k -> k.equalsIgnoreCase(key));
    }

    private static boolean isValidValue(String key, String value) {
        // Branch order and substring tests decide the expected type. A new key containing "time",
        // "liquid" or "nutrition" is checked as an int unless an earlier branch catches it.
        String lowerKey = key.toLowerCase();
        
        // Any value passes here, including names that SoundTypeRegistry.byName does not know.
        if (lowerKey.equals("blocksoundtype")) return true; // String values allowed
        // Exact match, so blockSpreadChance falls through to the int check.
        if (lowerKey.equals("blockspread")) return value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false");
        if (lowerKey.contains("falling") || lowerKey.contains("editable") ||
                lowerKey.contains("edible") || lowerKey.contains("glow") ||
                lowerKey.contains("dropself") || lowerKey.contains("phasing") ||
                lowerKey.contains("redstoneemitter") || lowerKey.contains("redstonestrong") ||
                lowerKey.contains("redstoneconductor")) {
            return value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false");
        }
        
        if (lowerKey.contains("effectmode")) {
            // Compared ignoring case; the value is stored as written.
            return value.equalsIgnoreCase("drink") || value.equalsIgnoreCase("splash") || value.equalsIgnoreCase("lingering");
        }
        
        if (lowerKey.contains("breakinto") || lowerKey.contains("breakloot") || 
            lowerKey.equals("itemeffect") || lowerKey.equals("armoreffect") ||
            lowerKey.equals("blockpotioneffect") || lowerKey.equals("itemprojectile")) {
            // Accepts anything with a colon and no space, e.g. "minecraft:poison". Whether the id
            // is registered is not checked here.
            return value.contains(":") && !value.contains(" "); // simple id format check
        }

        if (lowerKey.contains("nutrition") || lowerKey.contains("time") ||
            lowerKey.contains("effectduration") || lowerKey.contains("effectamplifier") ||
            lowerKey.contains("liquid") || lowerKey.contains("experience") ||
            lowerKey.contains("redstonesignal") || lowerKey.contains("lightopacity") ||
            lowerKey.contains("spreadchance")) {
            // "20" passes. "1.5" fails, and so do values outside int range such as "3000000000".
            try { Integer.parseInt(value); return true; } catch (NumberFormatException e) { return false; }
        }

        // Default: parse as double (for speed, bounciness, saturation, etc.)
        try { Double.parseDouble(value); return true; } catch (NumberFormatException e) { return false; }
    }

    /**
     * Parses a comma-separated string of key=value pairs into a map.
     * Only keys that are both in KNOWN_KEYS and have a valid value format are included.
     *
     * @param raw The raw input string, e.g.
     *            {@code blockSoundType=wood,blockBounciness=1.2}
     * @return A map of recognized key → value pairs.
     */
    public static Map<String, String> parse(String raw) {
        Map<String, String> result = new LinkedHashMap<>();
        // Null or blank input gives an empty map, never null.
        if (raw == null || raw.isBlank()) return result;

        // Values cannot contain commas. Entries without "=" are dropped, e.g. "a=1,,b=2" skips the
        // empty middle entry.
        for (String entry : raw.split(",")) {
            // Limit 2 keeps any later "=" signs in the value: "k=a=b" yields the value "a=b".
            String[] parts = entry.split("=", 2);
            if (parts.length == 2) {
                String key = parts[0].trim();
                String value = parts[1].trim();

                // Unknown keys, empty parts and invalid values are dropped one by one; the
                // remaining entries are still kept.
                if (!key.isEmpty() && !value.isEmpty() && isKnownKey(key)) {
                    if (isValidValue(key, value)) {
                        // Normalize key case to the canonical form
                        String normalized = KNOWN_KEYS.stream()
                                .filter(k -> k.equalsIgnoreCase(key))
                                .findFirst()
                                .orElse(key);
                        // A repeated key in any case replaces the earlier value but keeps its
                        // first position: "blockFalling=true,BLOCKFALLING=false" gives
                        // {blockFalling=false}.
                        result.put(normalized, value);
                    }
                }
            }
        }
        return result;
    }
}
