/*
 * Serializable holder of a baby's id and nickname as public text fields.
 */
package com.lib.card.account.model;

import java.io.Serializable;

/**
 * The current baby shown on an account card.
 */
public class BabyInfo implements Serializable {
	public String babyId;
	public String nickname;
}
