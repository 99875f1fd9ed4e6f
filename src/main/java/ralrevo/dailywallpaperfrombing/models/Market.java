package ralrevo.dailywallpaperfrombing.models;

public class Market {

    public final String code;

    public final int index;

    /**
     * Index is unboxed, so a null Integer throws NullPointerException.
     */
    public Market(String code, Integer index){
        this.code = code;
        this.index = index;
    }

    @Override
    public String toString(){
        return code;
    }
}
