package ralrevo.dailywallpaperfrombing.models;

public class Market {

    public final String code;

    public final int icon;

    /**
     * Icon is unboxed, so a null Integer throws NullPointerException.
     */
    public Market(String code, Integer icon){
        this.code = code;
        this.icon = icon;
    }

    @Override
    public String toString(){
        return code;
    }
}
