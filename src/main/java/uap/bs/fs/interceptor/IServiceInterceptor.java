package uap.bs.fs.interceptor;

/**
 * One handler of the file server's requests.
 */
public interface IServiceInterceptor {

	boolean execute(ServiceContext context);
}
