package de.cytelin.secom.smiley;

public interface ISmileyKeyboardFunctionsFull extends ISmileyKeyboardFunctionsBasic {
	
	public abstract void Keyboard_Call();
	
	public abstract void Keyboard_Video();
	
	public abstract void Keyboard_Video_Gallery();
	
	public abstract void Keyboard_File();
}
