package galbeza.framework.asyncmanager;

import java.sql.SQLException;

import org.json.JSONException;

import galbeza.framework.exceptionhandler.RestException;

/**
 * Contract for a task that fetches data synchronously from varargs parameters and may return any
 * object or null.
 */
public interface Service {
	public Object getData(Object... params) throws JSONException, SQLException, NullPointerException, RestException, ClassCastException;
	
}
