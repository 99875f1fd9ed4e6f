package ralrevo.dailywallpaperfrombing.models;

public class Choice {

    public final String label;

    public final String value;

    public final int position;

    /**
     * Position is unboxed, so a null Integer throws NullPointerException.
     */
    public Choice(String label, String value, Integer position){
        this.label = label;
        this.value = value;
        this.position = position;
    }

    @Override
    public String toString(){
        return label + " -> " + value;
    }
}
