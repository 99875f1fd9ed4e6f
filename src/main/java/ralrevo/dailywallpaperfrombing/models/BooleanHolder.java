/*
 * Holds a mutable Boolean that stays null until setValue; run does nothing, and the getter is
 * protected.
 */
package ralrevo.dailywallpaperfrombing.models;

/** Wraps a Boolean value. **/
public class BooleanHolder implements Runnable {

    private Boolean value;

    public BooleanHolder() {
    }

    @Override
    public void run() {}

    protected Boolean getValue() {
        return value;
    }

    public void setValue(Boolean value) {
        this.value = value;
    }
}
