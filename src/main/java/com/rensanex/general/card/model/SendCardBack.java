package com.rensanex.general.card.model;

/**
 * Callbacks for the stages of sending a card: connecting, sending, success and error.
 */
public interface SendCardBack {

	void connetting();

	void sending();

	void success();

	void error();

}
