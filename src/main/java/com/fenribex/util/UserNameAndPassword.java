/*
 * Holds a user name and password pair, built directly or by splitting a delimited string through
 * the chained parse overloads, and prints itself through format, which masks the password with
 * stars.
 */
package com.fenribex.util;

public class UserNameAndPassword {

	private String userName;
	private String password;

	public UserNameAndPassword() {
	}

	public UserNameAndPassword(String userName, String password) {
		this.userName = userName;
		this.password = password;
	}

	/**
	 * Masks all but the first and last characters, so "secret" becomes "s****t". One- or
	 * two-character passwords are fully starred, an empty one stays empty, and null prints as
	 * "null".
	 */
	public static String format(String aUserName, String aPassword) {
		String pass = null;
		if (aPassword == null) {
			pass = "null";
		} else if (aPassword.isEmpty()) {
			pass = "";
		} else if (aPassword.length() == 1) {
			pass = "*";
		} else if (aPassword.length() == 2) {
			pass = "**";
		} else {
			// The first and last characters are kept and the middle is replaced by stars, so
			// "abcd" gives "a**d".
			pass = aPassword.substring(0, 1) + stars(aPassword.length() - 2)
					+ aPassword.substring(aPassword.length() - 1);
		}
		return "[userName=" + aUserName + ", password=" + pass + "]";
	}

	public static UserNameAndPassword parse(String aString) {
		return parse(aString, ":");
	}

	/**
	 * The delimiter is a regular expression for String.split, and trailing empty parts are
	 * dropped, so "user:" splits into one part and yields null, while "a:b:c" gives three parts
	 * and also yields null.
	 */
	public static UserNameAndPassword parse(String aString, String delimiter) {
		if (aString == null || aString.isEmpty()) {
			return null;
		} else {
			String[] parseString = aString.split(delimiter);
			return parse(parseString);
		}
	}

	/**
	 * Only an array of exactly two parts builds a pair; null or any other length gives null.
	 */
	public static UserNameAndPassword parse(String[] aParseString) {
		if (aParseString != null && aParseString.length == 2) {
			return new UserNameAndPassword(aParseString[0], aParseString[1]);
		} else {
			return null;
		}
	}

	private static String stars(int aNumOfStars) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < aNumOfStars; i++) {
			sb.append("*");
		}
		return sb.toString();
	}

	public String getPassword() {
		return password;
	}

	public String getUserName() {
		return userName;
	}

	/**
	 * True when either field is null; empty strings still count as present.
	 */
	public boolean isEmpty() {
		return userName == null || password == null;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	@Override
	public String toString() {
		return "UserNameAndPassword " + format(userName, password);
	}
}
