/*
 * String key-value store contract with put, get, remove, size and clear.
 */
package uap.pub.fs.redis;

public interface IFileCryptService {
	public void put(String key, String value);
	public String remove(String key);
	public String get(String key);
	public int getSize();
	public void clear();
}
