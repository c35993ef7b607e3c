package com.elmerio.contest;

import java.util.Map;

/**
 * Supplied by the host app through the ContestApp constructor.
 */
public interface ContestInfo {

	// BuildType is the enum which tells you the type of build.
	// There are two flavours of a build - DEVELOPMENT and
	// PRODUCTION. A AppBuild is of production type if it
	// is for play store release, otherwise it should be
	// development type.

	public static enum BuildType {
		DEVELOPMENT, PRODUCTION
	}

	public static enum PaymentType {
		IPAYY("IPAYY"), GAME9("9GAME"), POKKT("POKKT"), GOOGLE("GOOGLE");

		private final String type;

		private PaymentType(String value) {
			type = value;
		}

		/**
		 * Returns the given label, so GAME9 prints "9GAME" rather than its enum name.
		 */
		@Override
		public String toString() {
			return type;
		}
	}

	/**
	 * Must be a fully qualified class name. NotificationHandler takes the part before the last dot
	 * as the package.
	 */
	String getActivity();

	Map<String, Object> getExtras();

	BuildType getBuildType();

	String getGameId();
}
