/*
 * Loads the countries asset into a list of lines at construction; if reading fails, the stack
 * trace is printed and the list stays empty.
 */
package mobi.cylerix.photoweather.storage;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import mobi.cylerix.commonjava.tools.IOTools;

public class Countries {

  private List<String> list = new ArrayList<String>();

  public Countries(Context context) {
    try {
      byte[] fileBytes = IOTools.read(context.getAssets()
	.open("countries"));

      String user = new String(fileBytes);

      // Splitting on the newline alone keeps any carriage returns, and trailing empty lines are
      // dropped.
      String[] userArray = user.split("\n");

      for (String c : userArray) {
	list.add(c);
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  public List<String> getList() {
    return list;
  }

}
