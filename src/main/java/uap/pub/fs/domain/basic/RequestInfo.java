/*
 * SuperVO bean for one row of the visit log, table bap_fs_visitlog, keyed by pk_visitlog. Besides
 * its plain accessors, it measures its own duration from startTime in refresh.
 */
package uap.pub.fs.domain.basic;

import nc.vo.pub.SuperVO;
import nc.vo.pub.lang.UFDateTime;

/**
 * One visit of the file server, written to the visit log (table bap_fs_visitlog).
 */
public class RequestInfo extends SuperVO {

	private static final long serialVersionUID = 1L;

	private String pk_visitlog;

	private String client;

	private String requestURL;

	private String operType;

	private String content;

	private UFDateTime startTime;

	/** milliseconds from the start to the refresh */
	private Long duration;

	/**
	 * Takes the time spent since the start and returns this record.
	 */
	public RequestInfo refresh() {
		// Without a start time, the duration is left as it was, which stays null if it was never
		// set; the boxed Long is what lets null mean "not measured".
		if (startTime != null) {
			// Wall-clock difference: a start at millisecond 1000 refreshed at 1250 gives 250.
			// Nothing stops a negative value if the clock moves back.
			this.duration = System.currentTimeMillis() - startTime.getMillis();
		}
		// Returning this lets the call be chained, for example straight into
		// ILogQueryService.addLog.
		return this;
	}

	public String getPk_visitlog() {
		return pk_visitlog;
	}

	public void setPk_visitlog(String pk_visitlog) {
		this.pk_visitlog = pk_visitlog;
	}

	public String getClient() {
		return client;
	}

	public void setClient(String client) {
		this.client = client;
	}

	public String getRequestURL() {
		return requestURL;
	}

	public void setRequestURL(String requestURL) {
		this.requestURL = requestURL;
	}

	public String getOperType() {
		return operType;
	}

	public void setOperType(String operType) {
		this.operType = operType;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public UFDateTime getStartTime() {
		return startTime;
	}

	public void setStartTime(UFDateTime startTime) {
		this.startTime = startTime;
	}

	public Long getDuration() {
		return duration;
	}

	public void setDuration(Long duration) {
		this.duration = duration;
	}

	@Override
	public String getPKFieldName() {
		return "pk_visitlog";
	}

	@Override
	public String getTableName() {
		return "bap_fs_visitlog";
	}
}
