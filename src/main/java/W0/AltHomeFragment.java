/*
 * Variant of the home fragment whose text view reads Kalyan rather than Delhi.
 */
package W0;

public class AltHomeFragment extends HomeFragment {

    @Override protected String text() { return "Kalyan"; }
}
