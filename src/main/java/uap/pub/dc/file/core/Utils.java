/*
 * Replaces each literal occurrence of a substring, with no regular-expression meaning, scanning
 * left to right without overlap.
 */
package uap.pub.dc.file.core;

public class Utils {

	public static String replaceAll(String text,String reg,String replace){
		if(text==null){
			return null;
		}
		StringBuilder sb=new StringBuilder();
		char[] chars=text.toCharArray();
		char[] regChars=reg.toCharArray();
		for(int i=0;i<chars.length;){
			
			// After a match the scan jumps past it, so replaceAll("aaa","aa","b") gives "ba".
			if(findMatch(chars, regChars, i)){
				sb.append(replace);
				i=i+reg.length();
			}else{
				sb.append(chars[i++]);
			}
			
		}
		return sb.toString();
		
	}
	
	private static boolean findMatch(char[] chars,char[] regChars,int begin){
		
		boolean isMatch=true;
		
		for(int i=0;i<regChars.length;i++){
			
			// A pattern that would run past the end of the text counts as no match.
			if(begin+i<chars.length&&chars[begin+i]==regChars[i]){
				continue;
			}else{
				isMatch=false;
				break;
			}
		}
		
		return isMatch;
	}
}
