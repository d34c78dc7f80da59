/*
 * Keeps a merged list of places from several sources and publishes it as an array model to
 * PlaceProvider observers. addPlaces and deleteAll edit the list and then schedule a delayed
 * update. A burst of edits therefore produces one notification, carrying the list as it stands
 * when the posted task runs.
 */
package mobi.cylerix.appdal.providers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import mobi.cylerix.appdal.common.util.CollectionUtils;
import mobi.cylerix.appdal.common.util.HandlerUtils;
import mobi.cylerix.appdal.model.IPlace;
import mobi.cylerix.appdal.model.PlaceProviderType;
import mobi.cylerix.commonjava.base.Comparators;
import mobi.cylerix.commonjava.base.Lists;

public class PlaceProvider extends Observable<PlaceProvider.Observer, IPlace[]>
{       
    public interface Observer {
        void update(Observable<Observer, IPlace[]> sender, IPlace[] params);
    }
    
	private List<IPlace> placeList;

	/**
	 * True while a posted update is pending; further edits in that time only change placeList.
	 */
	private boolean scheduledUpdate;
	
	public PlaceProvider() {
		this.placeList = new ArrayList<IPlace>();
		this.scheduledUpdate = false;
	}	

	private void scheduleUpdate() {
        if (scheduledUpdate == false) {
            HandlerUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Snapshots the list at run time; updateModel marks it changed and sends it to
                    // observers.
                    model = CollectionUtils.toArray(placeList, new IPlace[placeList.size()]);
                    updateModel(model);
                    scheduledUpdate = false;
                }
            }, 1000);
            scheduledUpdate = true;
        }
    }
	
	private void sortByProvider() 
	{		
		Collections.sort(placeList, Comparators.chainedComparator(IPlace.PROVIDER_COMPARATOR));		
	}
	
	/**
	 * Replaces all entries whose provider matches the first incoming place's. It then removes
	 * entries matched by REMOVE_IF_NULL_OR_EMPTY, applies the REPLACE_ALL_UNDERSCORE_WITH_SPACE
	 * and CAPITALIZE transforms, and sorts by PROVIDER_COMPARATOR. An empty array deletes nothing
	 * but still schedules an update.
	 */
	public void addPlaces(IPlace[] places)
	{
		if (places.length > 0)
		{		
			deleteAll(places[0].getProvider());
		}
		
        CollectionUtils.addAll(placeList, places);
        Lists.removeIf(placeList, IPlace.REMOVE_IF_NULL_OR_EMPTY);
        Lists.transform(placeList, IPlace.REPLACE_ALL_UNDERSCORE_WITH_SPACE, IPlace.CAPITALIZE);
        
    	// Sort by provider
        sortByProvider();
        
        scheduleUpdate();
	}
    
    public void deleteAll(PlaceProviderType placeProviderType)
    {
    	for(Iterator<IPlace> it = placeList.iterator(); it.hasNext();)
    	{
    		IPlace place = it.next();
    		
    		if (place.getProvider().equals(placeProviderType))
    		{
    			it.remove();
    		}
    	}
        
        scheduleUpdate();
    }

	@Override
	public void notifyObservers(IPlace[] param) {
		Object[] arrLocal;

        synchronized (this) {
            if (!changed) return;
            
            arrLocal = obs.toArray();
            clearChanged();
        }

        for (int i = arrLocal.length - 1; i >= 0; i--)
            ((Observer) arrLocal[i]).update(this, param);
	}
}
