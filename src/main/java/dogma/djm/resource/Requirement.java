/*
 * A single named condition that is checked against an Attribute. The constructor stores the value
 * as a Double when it parses as one and as a String otherwise, and maps the operator text to a
 * condition code. isMetBy checks the name, the condition and that both values have the same type,
 * then delegates to compareStrings or compareDoubles. Strings support only equality.
 */
package dogma.djm.resource;

public class Requirement {

	// Values supported for the comparison conditions.
	private static final int NO_CONDITION = 0;
	/**
	 * Codes 1 to 5 are the operators the constructor recognises; code 0 (NO_CONDITION) is what
	 * condition holds when the operator text is unrecognised.
	 */
	private static final int EQUAL_TO = 1;
	private static final int GREATER_THAN = 2;
	private static final int LESS_THAN = 3;
	private static final int GREATER_OR_EQUAL = 4;
	private static final int LESS_OR_EQUAL = 5;

	private static final boolean debug = false;

	private String name;
	private int condition;
	private Object value;
	private int type;

	public String getName() {
		return name;
	}

	/**
	 * Throws ResourceRuntimeException if the names differ, if there is no condition, or if one
	 * value is a String and the other a Double. For example, requirement ("mem", ">=", "64") holds
	 * 64.0, and an attribute value of 128.0 gives 128.0 >= 64.0, so the result is true.
	 */
	public boolean isMetBy(Attribute answer) {
		if (!answer.getName().equals(name)) {
			if (debug) System.out.println("Name mismatch");
			throw new ResourceRuntimeException(
				"Requirement and attribute names " +
				"do not match.");
		}

		if (condition == NO_CONDITION) {
			if (debug) System.out.println("No ConditionValue");
			throw new ResourceRuntimeException(
				"Attempted to compare against a " +
				"requirement without a condition.");
		}
		
		if (value instanceof String) {
			if (answer.getValue() instanceof String) {
				return
					compareStrings(
						(String)answer.getValue(), (String)value, condition);
			} else if (answer.getValue() instanceof Double) {
				if (debug) System.out.println("Type mismatch4");
				throw new ResourceRuntimeException(
					"Attempted to compare requirement & attribute " +
					"w/ same names, but different types");
			}
		} else if (value instanceof Double) {
			if (answer.getValue() instanceof Double) {
				return compareDoubles(
					(Double)answer.getValue(), (Double)value, condition);
			} else if (answer.getValue() instanceof String) {
				if (debug) System.out.println("Type mismatch6");
				throw new ResourceRuntimeException(
					"Attempted to compare requirement & attribute " +
					"w/ same names, but different types");
			}
		} 
		// The constructor only stores a Double or a String, so this is reached when the
		// attribute's value is null or of another type.
		throw new ResourceRuntimeException("Panic in Feature.isMetBy()");
	}
	
	private static boolean compareStrings(
		String answer, String value, int condition) {

		switch (condition) {
			case NO_CONDITION:
				return true;
			case EQUAL_TO:
				// Only equality is defined for strings; every ordering operator throws below.
				return answer.equals(value);
			case GREATER_THAN:
				throw new ResourceRuntimeException(
					"Attempted to use invalid " +
					"string operator");
			case LESS_THAN:
				throw new ResourceRuntimeException(
					"Attempted to use invalid " +
					"string operator");
			case GREATER_OR_EQUAL:
				throw new ResourceRuntimeException(
					"Attempted to use invalid " +
					"string operator");
			case LESS_OR_EQUAL:
				throw new ResourceRuntimeException(
					"Attempted to use invalid " +
					"string operator");
		}
		throw new ResourceRuntimeException("Panic in Feature.compareStrings()");
	}

	private static boolean compareDoubles(
		Double answer, Double value, int condition) {

		switch (condition) {
			case NO_CONDITION:
				return true;
			case EQUAL_TO:
				// This is exact double equality. Because both sides are parsed numbers, "1" and
				// "1.0" both become 1.0 and compare equal.
				return answer.doubleValue() == value.doubleValue();
			case GREATER_THAN:
				return answer.doubleValue() > value.doubleValue();
			case LESS_THAN:
				return answer.doubleValue() < value.doubleValue();
			case GREATER_OR_EQUAL:
				return answer.doubleValue() >= value.doubleValue();
			case LESS_OR_EQUAL:
				return answer.doubleValue() <= value.doubleValue();
		}
		throw new ResourceRuntimeException("Panic in Feature.compareStrings()");
	}
	
	/**
	 * A command-line check of one requirement. Arguments are name, operator, value, attribute name
	 * and attribute value, so at least five are needed.
	 */
	public static void main(String[] arguments) {
		System.out.println("args.length " + arguments.length);
		for (int i=0; i<arguments.length; i++) {
			System.out.println(arguments[i]);
		}
		System.out.flush();
		Requirement r = new Requirement(
			arguments[0], arguments[1], arguments[2]);
		Attribute a = new Attribute(arguments[3], arguments[4]);
		System.out.println(r.isMetBy(a));
	}

	/** Constructor used to create fixed requirements.
	 */
	Requirement(String name, String operator, String value) {
		this.name = name;
		try {
			// Text such as "64" or "2.5" becomes a Double. Anything that fails to parse is kept as
			// the original String.
			this.value = new Double(value);
		} catch (Exception e) {
			this.value = value;
		}		
		// Both "=" and "==" mean equality. An unrecognised operator leaves condition at
		// NO_CONDITION, so isMetBy will throw.
		if (operator.equals("=")) {
			this.condition = EQUAL_TO;
		} else if (operator.equals("==")) {
			this.condition = EQUAL_TO;
		} else if (operator.equals(">")) {
			this.condition = GREATER_THAN;
		} else if (operator.equals("<")) {
			this.condition = LESS_THAN;
		} else if (operator.equals(">=")) {
			this.condition = GREATER_OR_EQUAL;
		} else if (operator.equals("<=")) {
			this.condition = LESS_OR_EQUAL;
		}
	}
}
