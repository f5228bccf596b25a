package de.cytelin.secom.smiley;

public interface ISmileyKeyboardFunctionsBasic {
	public abstract void Keyboard_Picture();

	public abstract void Keyboard_Gallery();

	public abstract void Keyboard_Contact();

	public abstract void Keyboard_GPS();

	public abstract void Keyboard_Sound();

}
