/*
 * Deserializes a Wunderground JSON response into a WundergroundResult with the shared Gson
 * instance, logging any exception.
 */
package mobi.cylerix.appdal.parsers;

import mobi.cylerix.appdal.common.util.Defaults;
import mobi.cylerix.appdal.model.wunderground.WundergroundResult;
import mobi.cylerix.commonandroid.logger.Logcat;
import mobi.cylerix.commonjava.base.Function;

public class WundergroundJsonParser implements Function<String, WundergroundResult> {
	@Override
	public WundergroundResult apply(String input)
	{
		// Stays null on failure, and DataProvider.onWundergroundResult skips null results.
		WundergroundResult wundergroundResult = null;
		
		try
		{
			wundergroundResult = Defaults.getGson().fromJson(input, WundergroundResult.class);			
		}
		catch (Exception e)
		{
			Logcat.ERROR.log(this, e);			
		}
		
		return wundergroundResult;
	}
}
