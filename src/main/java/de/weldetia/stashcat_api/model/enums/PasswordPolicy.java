/*
 * Names password rules and checks a password against the rule a constant stands for, plus every
 * weaker rule below it. findByKey turns a policy string into a constant and returns null for
 * unknown strings.
 */
package de.weldetia.stashcat_api.model.enums;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public enum PasswordPolicy {
	MIN_LENGTH("min_length"),
	ALPHANUMERIC("alphanumeric"),
	LOWER_UPPERCASE("loweruppercase"),
	SPECIAL_CHARS("specialchars"),
	FULFILLED("fulfilled"),
	UNKNOWN("unknown");

	private static final Map<String, PasswordPolicy> map = new HashMap<>();

	static {
		for (PasswordPolicy type : PasswordPolicy.values()) {
			map.put(type.getPolicyString(), type);
		}
	}

	private String policy;

	PasswordPolicy(String policy) {
		this.policy = policy;
	}

	public String getPolicyString() {
		return policy;
	}

	public static PasswordPolicy findByKey(String policy) {
		PasswordPolicy ret = map.get(policy);
		return ret;
	}

	/**
	 * Returns the failed rules, strictest first; an empty list means the password passed. For
	 * example, SPECIAL_CHARS.checkPassword("abc") adds SPECIAL_CHARS, LOWER_UPPERCASE (no
	 * capital), ALPHANUMERIC (no digit) and MIN_LENGTH (3 < 8). FULFILLED and UNKNOWN check
	 * nothing.
	 */
	public List<PasswordPolicy> checkPassword(String pPassword) {
		List<PasswordPolicy> errorPolicy = new ArrayList<>();

		// cases fall through: a stricter policy also checks all weaker ones below it
		switch (this) {
			case SPECIAL_CHARS:
				// Umlauts count as letters here, so a password needs some other non-alphanumeric
				// character to pass.
				if (!Pattern.matches(".*[^a-zA-Z0-9äöüÄÖÜ].*", pPassword))
					errorPolicy.add(SPECIAL_CHARS);
			case LOWER_UPPERCASE:
				if (!Pattern.matches("^(?=.*[a-zäöü])(?=.*[A-ZÄÖÜ]).+$", pPassword))
					errorPolicy.add(LOWER_UPPERCASE);
			case ALPHANUMERIC:
				if (!Pattern.matches("^(?=.*[0-9])(?=.*[a-zA-ZäöüÄÖÜ]).+$", pPassword))
					errorPolicy.add(ALPHANUMERIC);
			case MIN_LENGTH:
				if (pPassword.length() < 8)
					errorPolicy.add(MIN_LENGTH);
			default:
				break;
		}
		return errorPolicy;
	}
}
