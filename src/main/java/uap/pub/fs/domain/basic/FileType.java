/*
 * Five file type constants: TXT, DOC, DOCX, XLS and XLSX.
 */
package uap.pub.fs.domain.basic;

public enum FileType {
	TXT, DOC, DOCX, XLS, XLSX
}
