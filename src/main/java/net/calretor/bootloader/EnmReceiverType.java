package net.calretor.bootloader;

/**
 * Types an action reports from getReceiverTypes. createReceiver maps only three of them to
 * receivers.
 */
public enum EnmReceiverType {
		Nothing
		,BatteryStatus
		,ScreenStatusOff
		,MemoryStatus
		,PackageAdd
		,PackageRemove
		,ScreenStatusOn
	}
