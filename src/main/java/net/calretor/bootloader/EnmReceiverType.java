package net.calretor.bootloader;

/**
 * Types an action reports from getReceiverTypes. createReceiver maps all but Nothing and
 * MemoryStatus to receivers.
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
