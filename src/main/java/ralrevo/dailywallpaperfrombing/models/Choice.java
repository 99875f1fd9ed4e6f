package ralrevo.dailywallpaperfrombing.models;

public class Choice {

    public final String label;

    public final String value;

    public final int icon;

    /**
     * Icon is unboxed, so a null Integer throws NullPointerException.
     */
    public Choice(String label, String value, Integer icon){
        this.label = label;
        this.value = value;
        this.icon = icon;
    }

    @Override
    public String toString(){
        return label + " -> " + value;
    }
}
