package com.dt11.minecraft.ipuseraccess.database;

/**
 * Marker type shared by the column-name enums, letting code accept any table's field enum.
 */
public interface DatabaseEnums {
	// empty... has to be implemented by database specific enums
}
