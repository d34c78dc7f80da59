/*
 * Value object that identifies an Android resource by both its numeric id and its package, type
 * and entry names. Either constructor fills all four fields from whichever form it is given.
 * equals and hashCode compare all four fields, so two instances match only when id and names all
 * agree. toString and getResourceName format the names as "package:type/entry".
 */
package mobi.cylerix.photoweather.viewpager;

import android.content.res.Resources;
import android.util.Log;

public class AndroidResource
{
	private static final String TAG = "AndroidResource";
	
	
	//**************************************************
	public AndroidResource(Resources resources, int identifier)
	{
		super();

		//**************************************************
		try
		{
			// The identifier is stored before the lookups, so when an id is unknown the identifier
			// is kept but any name not yet resolved stays null. toString then gives
			// "null:null/null".
			this.identifier  = identifier;
			this.packageName = resources.getResourcePackageName(identifier);
			this.typeName    = resources.getResourceTypeName(identifier);
			this.entryName   = resources.getResourceEntryName(identifier);
		}
		catch (Resources.NotFoundException e)
		{
			// A bad id is only logged and not rethrown, so the object is still built with null
			// names.
			Log.w(TAG, "Received invalid resource id: " + identifier, e);
		}
	}


	//**************************************************
	public AndroidResource(Resources resources, String packageName, String typeName, String entryName)
	{
		super();

		//************************************************************
		identifier = resources.getIdentifier(entryName, typeName, packageName);
		this.packageName = packageName;
		this.typeName = typeName;
		this.entryName = entryName;
	}


	//**************************************************
	public boolean equals(int identifier)
	{
		// This overload takes an int and so does not override Object.equals. It compares only the
		// id and ignores the names.
		return(this.identifier == identifier);
	}
	
	
	//**************************************************
	@Override
	public boolean equals(Object obj)
	{
		// Starts true so that two null entry names count as equal.
		boolean result = true;

		//**************************************************
		if (this == obj)
		{
			return(true);
		}

		//**************************************************
		if (obj == null || getClass() != obj.getClass())
		{
			return(false);
		}

		//**************************************************
		AndroidResource that = (AndroidResource) obj;

		//**************************************************
		if (this.identifier != that.identifier)
		{
			return(false);
		}

		//**************************************************
		if (this.packageName != null ? !this.packageName.equals(that.packageName) : that.packageName != null)
		{
			return(false);
		}

		//**************************************************
		if (this.typeName != null ? !this.typeName.equals(that.typeName) : that.typeName != null)
		{
			return(false);
		}

		//**************************************************
		if (this.entryName != null)
		{
		    result = this.entryName.equals(that.entryName);
		}
		else
		{
		    if (that.entryName != null)
		    {
			    result = false;
		    }
		}
		
		//**************************************************
		return(result);
	}


	public String getEntryName()
	{
		return(entryName);
	}
	
	
	public int getIdentifier()
	{
		return(identifier);
	}
	
	
	public String getPackageName()
	{
		return(packageName);
	}

	
	public String getResourceName()
	{
		// Same format as toString; for example, package "pkg", type "drawable" and entry "sun"
		// give "pkg:drawable/sun".
		return(packageName + ":" + typeName + "/" + entryName);
	}

	
	public String getTypeName()
	{
		return(typeName);
	}
	
	
	//**************************************************
	@Override
	public int hashCode()
	{
		int result;

		//**************************************************
		result = identifier;
		result = 31 * result + (packageName != null ? packageName.hashCode() : 0);
		result = 31 * result + (typeName != null ? typeName.hashCode() : 0);
		result = 31 * result + (entryName != null ? entryName.hashCode() : 0);

		//**************************************************
		return(result);
	}

	
	//**************************************************
	@Override
	public String toString()
	{
		return(packageName + ":" + typeName + "/" + entryName);
	}

	
	//**************************************************
	private int identifier;
	private String packageName;
	private String typeName;
	private String entryName;
}
