package mobi.cylerix.appdal.model.places;

/** A place and how likely the device is there (0 to 1). */
public class MyPlaceLikelihood {

    private MyPlace myPlace;
    private float likelihood;

    public MyPlaceLikelihood(MyPlace myPlace, float likelihood) {
        this.myPlace = myPlace;
        this.likelihood = likelihood;
    }

    public MyPlace getMyPlace() {
        return myPlace;
    }

    public float getLikelihood() {
        return likelihood;
    }
}
