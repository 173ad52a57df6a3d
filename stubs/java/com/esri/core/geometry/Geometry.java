package com.esri.core.geometry;

import java.io.Serializable;

// Stand-in for Esri's Geometry base class.
public abstract class Geometry implements Serializable {
}
