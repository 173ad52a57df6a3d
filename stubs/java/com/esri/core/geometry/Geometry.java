// Stand-in for Esri's Geometry base class.
package com.esri.core.geometry;

import java.io.Serializable;

public abstract class Geometry implements Serializable {
}
