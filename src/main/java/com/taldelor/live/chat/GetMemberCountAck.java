/*
 * Acknowledgement that carries a member count as a long alongside the inherited code.
 */
package com.taldelor.live.chat;

public class GetMemberCountAck extends Data {
	private long count;

	public long getCount() {
		return count;
	}

	public void setCount(long count) {
		this.count = count;
	}
}
