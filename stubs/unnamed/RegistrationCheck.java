/*
 * Stand-in for the licence check behind Регистрация. The project holds no key scheme, so this
 * stand-in refuses every registration code, and the MIDlet stays unregistered.
 */
package unnamed;

public final class RegistrationCheck {

	public static final boolean isValid(String code) {
		return false;
	}
}
