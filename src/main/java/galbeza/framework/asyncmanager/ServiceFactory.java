package galbeza.framework.asyncmanager;

public class ServiceFactory {
	/**
	 * Every task code yields a new SDK-backed service, and the routing happens inside it.
	 */
	public static Service getInstance(int taskCode){
		return new AirFoxCoreSdkService(taskCode);
	}
}
