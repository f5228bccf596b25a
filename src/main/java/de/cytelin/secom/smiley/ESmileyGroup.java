/*
 * Defines the smiley keyboard's groups, each with an id equal to its position in values(), a
 * chooser view id, active and inactive chooser drawables, and a pre-pattern. SmileyParser uses the
 * pre-pattern as a quick test for whether a message may hold that group's codes, and it skips FAV,
 * whose id is 0. The static helpers walk the groups in declaration order, optionally skipping
 * SYVOLIO, and look a group up from its chooser view id.
 */
package de.cytelin.secom.smiley;

import de.syvolio.R;

public enum ESmileyGroup {

	FAV(
			0,
			R.id.smiley_keyboard_chooser_0,
			R.drawable.smiley_cat_1_active,
			R.drawable.smiley_cat_1_inactive,
			""),
	NORMAL(1,
			R.id.smiley_keyboard_chooser_1,
			R.drawable.smiley_cat_2_active,
			R.drawable.smiley_cat_2_inactive,
			"([\uD83D\uDE00-\uD83D\uDE41]|[\uD83D\uDC40-\uD83D\uDCB0]|)"),
	SYVOLIO(2,
			R.id.smiley_keyboard_chooser_2,
			R.drawable.smiley_cat_3_active,
			R.drawable.smiley_cat_3_inactive,
			"([\uD800\uDE00-\uD800\uDF00])"),
	ENVIROMENT(3,
			R.id.smiley_keyboard_chooser_3,
			R.drawable.smiley_cat_4_active,
			R.drawable.smiley_cat_4_inactive,
			"([\uD83D\uDC00-\uD83D\uDC40])"),
	OTHER(4,
			R.id.smiley_keyboard_chooser_4,
			R.drawable.smiley_cat_5_active,
			R.drawable.smiley_cat_5_inactive,
			"([\uD83D\uDEA0-\uD83D\uDED0]|[\uD83D\uDCB0-\uD83D\uDCFF]|[\uD83C\uDF00-\uD83C\uDFD0]|[\uD83C\uDCCF]|[\uD83C\uDC10])"),
	CARS(5,
			R.id.smiley_keyboard_chooser_5,
			R.drawable.smiley_cat_6_active,
			R.drawable.smiley_cat_6_inactive,
			"([\uD83D\uDE80-\uD83D\uDEA0]|[\uD83C\uDDE8-\uD83C\uDDFF]|[\uD83C\uDFE0-\uD83C\uDFFF])"),
	BUTTON(6,
			R.id.smiley_keyboard_chooser_6,
			R.drawable.smiley_cat_7_active,
			R.drawable.smiley_cat_7_inactive,
			"([\uD83D\uDD00-\uD83D\uDDFF]|[\uD83C\uDD70-\uD83C\uDDA0]|[\uD83C\uDE01-\uD83C\uDE30])");

	private int id;
	private int chooserRessourceId;
	private String prePattern;
	private int chooserActiv;
	private int chooserInactiv;

	public int getId() {
		return id;
	}

	public int getChooserRessourceId() {
		return chooserRessourceId;
	}

	public int getChooserActiv() {
		return chooserActiv;
	}

	public int getChooserInactiv() {
		return chooserInactiv;
	}

	public String getPrePattern() {
		return prePattern;
	}

	ESmileyGroup(int id, int chooserRessourceId, int activSymbol,
			int inactivSymbol, String prePattern) {
		this.id = id;
		this.chooserRessourceId = chooserRessourceId;
		this.prePattern = prePattern;
		chooserActiv = activSymbol;
		chooserInactiv = inactivSymbol;
	}

	/**
	 * values() follows declaration order, so index 0 is FAV, the head is NORMAL at index 1, and
	 * the tail is BUTTON.
	 */
	public static ESmileyGroup getNull() {
		return values()[0];
	}

	public static ESmileyGroup getHead() {
		return values()[1];
	}

	public static ESmileyGroup getTail() {
		return values()[values().length - 1];
	}

	/**
	 * Returns the group after oldGroup, skipping SYVOLIO if asked; null after the last group.
	 */
	public static ESmileyGroup getNext(ESmileyGroup oldGroup,
	                                   boolean withoutChiffries) {
		boolean returnNext = false;
		// Groups are matched by id, which is unique. Once oldGroup is seen, the next acceptable
		// group is returned. For example, from NORMAL with skipping on, SYVOLIO is passed over and
		// ENVIROMENT comes back; from BUTTON the loop ends and null is returned.
		for (ESmileyGroup a : values()) {
			if (returnNext) {
				if (withoutChiffries) {
					if (!a.equals(SYVOLIO)) {
						return a;
					}
				} else {
					return a;
				}
			} else {
				if (a.getId() == oldGroup.getId()) {
					returnNext = true;
				}
			}
		}
		return null;
	}

	/**
	 * Returns the group before oldGroup, skipping SYVOLIO if asked; null for the first group.
	 */
	public static ESmileyGroup getPreviews(ESmileyGroup oldGroup,
	                                       boolean withoutChiffries) {
		ESmileyGroup returnPreviews = null;
		// This remembers the last acceptable group seen before oldGroup. From ENVIROMENT with
		// skipping on it yields NORMAL; from FAV nothing has been remembered yet, so null is
		// returned.
		for (ESmileyGroup a : values()) {
			if (a.getId() == oldGroup.getId()) {
				return returnPreviews;
			}
			if (withoutChiffries) {
				if (!a.equals(SYVOLIO)) {
					returnPreviews = a;
				}
			} else {
				returnPreviews = a;
			}
		}
		// Reached only if no group has oldGroup's id.
		return oldGroup;
	}

	/**
	 * This returns null when no group uses the given chooser view id.
	 */
	public static ESmileyGroup getByViewRessourceId(int ressourceId) {
		for (ESmileyGroup a : values()) {
			if (a.getChooserRessourceId() == ressourceId) {
				return a;
			}
		}
		return null;
	}
}
