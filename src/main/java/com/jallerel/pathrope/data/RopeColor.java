/*
 * Defines the seventeen rope colours: an undyed NATURAL rope plus one per dye colour, each
 * carrying a saved name, a numeric network id, an ARGB tint, an item id and the dye that produces
 * it. The three static lookups turn a saved name, a network id or a dye back into a colour by
 * scanning ORDERED. Each lookup returns NATURAL when nothing matches, so missing or unknown input
 * never yields null.
 */
package com.jallerel.pathrope.data;

import java.util.List;
import java.util.Locale;

import net.minecraft.util.StringRepresentable;
import net.minecraft.world.item.DyeColor;

public enum RopeColor implements StringRepresentable {
	NATURAL("natural", 0, 0xFFE0B15D, "path_rope", null),
	WHITE("white", 1, 0xFFF9FFFE, "white_path_rope", DyeColor.WHITE),
	ORANGE("orange", 2, 0xFFF9801D, "orange_path_rope", DyeColor.ORANGE),
	MAGENTA("magenta", 3, 0xFFC74EBD, "magenta_path_rope", DyeColor.MAGENTA),
	LIGHT_BLUE("light_blue", 4, 0xFF3AB3DA, "light_blue_path_rope", DyeColor.LIGHT_BLUE),
	YELLOW("yellow", 5, 0xFFFED83D, "yellow_path_rope", DyeColor.YELLOW),
	LIME("lime", 6, 0xFF80C71F, "lime_path_rope", DyeColor.LIME),
	PINK("pink", 7, 0xFFF38BAA, "pink_path_rope", DyeColor.PINK),
	GRAY("gray", 8, 0xFF474F52, "gray_path_rope", DyeColor.GRAY),
	LIGHT_GRAY("light_gray", 9, 0xFF9D9D97, "light_gray_path_rope", DyeColor.LIGHT_GRAY),
	CYAN("cyan", 10, 0xFF169C9C, "cyan_path_rope", DyeColor.CYAN),
	PURPLE("purple", 11, 0xFF8932B8, "purple_path_rope", DyeColor.PURPLE),
	BLUE("blue", 12, 0xFF3C44AA, "blue_path_rope", DyeColor.BLUE),
	BROWN("brown", 13, 0xFF835432, "brown_path_rope", DyeColor.BROWN),
	GREEN("green", 14, 0xFF5E7C16, "green_path_rope", DyeColor.GREEN),
	RED("red", 15, 0xFFB02E26, "red_path_rope", DyeColor.RED),
	BLACK("black", 16, 0xFF1D1D21, "black_path_rope", DyeColor.BLACK);

	/**
	 * Lists every constant in network-id order, 0 through 16; this is the sequence all three
	 * lookups scan.
	 */
	public static final List<RopeColor> ORDERED = List.of(
		NATURAL, WHITE, ORANGE, MAGENTA, LIGHT_BLUE, YELLOW, LIME, PINK, GRAY,
		LIGHT_GRAY, CYAN, PURPLE, BLUE, BROWN, GREEN, RED, BLACK
	);

	private final String serializedName;
	private final int networkId;
	private final int argb;
	private final String itemId;
	/**
	 * Null only for NATURAL, which no dye produces.
	 */
	private final DyeColor dyeColor;

	RopeColor(String serializedName, int networkId, int argb, String itemId, DyeColor dyeColor) {
		this.serializedName = serializedName;
		this.networkId = networkId;
		this.argb = argb;
		this.itemId = itemId;
		this.dyeColor = dyeColor;
	}

	@Override
	public String getSerializedName() {
		return serializedName;
	}

	public int networkId() {
		return networkId;
	}

	public int argb() {
		return argb;
	}

	public String itemId() {
		return itemId;
	}

	public DyeColor dyeColor() {
		return dyeColor;
	}

	/**
	 * Matching ignores case because the input is lowercased with the root locale and all stored
	 * names are lowercase, so "LIGHT_BLUE" resolves to LIGHT_BLUE while "teal" falls back to
	 * NATURAL.
	 */
	public static RopeColor bySerializedName(String name) {
		if (name == null) {
			return NATURAL;
		}
		String normalized = name.toLowerCase(Locale.ROOT);
		for (RopeColor color : ORDERED) {
			if (color.serializedName.equals(normalized)) {
				return color;
			}
		}
		return NATURAL;
	}

	/**
	 * An id outside 0–16, such as -1 or 17, yields NATURAL rather than failing.
	 */
	public static RopeColor byNetworkId(int id) {
		for (RopeColor color : ORDERED) {
			if (color.networkId == id) {
				return color;
			}
		}
		return NATURAL;
	}

	/**
	 * Null input returns before the loop, so NATURAL's null dye can never be matched and each
	 * listed dye maps to exactly one constant.
	 */
	public static RopeColor byDyeColor(DyeColor dyeColor) {
		if (dyeColor == null) {
			return NATURAL;
		}
		for (RopeColor color : ORDERED) {
			if (color.dyeColor == dyeColor) {
				return color;
			}
		}
		return NATURAL;
	}
}
