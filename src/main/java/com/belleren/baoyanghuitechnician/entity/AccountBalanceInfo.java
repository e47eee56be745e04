/*
 * Holds one movement of the merchant's balance exactly as the server sent it, all as text. Every
 * field has a setter. Only the change type, amount, resulting balance and update time have
 * getters.
 */
package com.belleren.baoyanghuitechnician.entity;

/**
 * One movement of the merchant's account balance (get_my_store_details), filled by
 * AccounBalanceService.
 */
public class AccountBalanceInfo {
	private String flowId;
	private String accountId;
	private String changeType;
	/**
	 * Money stays as unparsed text, so this class does no rounding or number checks. A value that
	 * is never set stays null.
	 */
	private String amount;
	private String income;
	private String outgo;
	/**
	 * This is the balance after this movement, kept as given and never recomputed from income and
	 * outgo.
	 */
	private String accountBalance;
	private String note;
	private String createdAt;
	private String updatedAt;

	public void setFlowId(String flowId) {
		this.flowId = flowId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public String getChangeType() {
		return changeType;
	}

	public void setChangeType(String changeType) {
		this.changeType = changeType;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public void setIncome(String income) {
		this.income = income;
	}

	public void setOutgo(String outgo) {
		this.outgo = outgo;
	}

	public String getAccountBalance() {
		return accountBalance;
	}

	public void setAccountBalance(String accountBalance) {
		this.accountBalance = accountBalance;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}

	public String getUpdatedAt() {
		return updatedAt;
	}

	public void setUpdatedAt(String updatedAt) {
		this.updatedAt = updatedAt;
	}
}
