/*
 * JNA binding to a native LED push-button driver library. JNA maps each method to the native
 * function of the same name, converting int and byte arguments and passing each byte[] as a
 * pointer to its contents. Per the descriptions, PacInitialize must come first and reports how
 * many buttons are available. The index argument picks the device for each later call, and
 * PacShutdown ends communication.
 */
package interfaces;

import com.sun.jna.Library;

/**
 * The native side receives only a pointer for each color array, so the array must hold at least
 * the four documented bytes. Java bytes are signed: an RGB level of 200 is passed as (byte)200,
 * which Java shows as -56 but which reaches the driver as the same eight bits. JNA maps the
 * boolean results from a native int, with any nonzero value read as true.
 */
public interface usbInterface extends Library
{
	/**
	 * Indicamos al driver de seytone que se necesita iniciar el programa y obtendremos
	 * un número positivo con el número de botones de los que disponemos si todo ha ido bien
	 * @return Valor número indicando los botones disponibles
	 */
    int PacInitialize ();
    
   /**
    * Indicamos al driver de seytone que se debe cerrar la comunicación con los botones
    */
    void PacShutdown ();
    
	/**
	 * Obtenemos información sobre el tipo de dispositivo seytone
	 * @param index Indice usado para seleccionar el dispositivo seytone al que enviar el comando.
	 * @return Devuelve un entero con 4 al poder trabajar con botones usb generales.
	 */
    int PacGetDeviceType (int index);
    
    /**
	 * Obtenemos información sobre la versión del firmware.
	 * @param index Indice usado para seleccionar el dispositivo seytone.
	 * @return Devuelve un entero con la versión disponible.
	 */
    int PacGetVersionNumber (int index);
    
    
    /**
	 * Con esta función cambiaremos permanentemente el color del led del botón
	 * tanto en la memoria volátil como en la no volátil
	 * @param index Indice usado para seleccionar el dispositivo seytone.
	 * @param color Array de bytes de dimensión 4 con la siguiente información:
	 * (0) Estado del led: 0 - Off , 1 - On , 2- Blinking
	 * (1) Color del led: 0 - Red , 1 - Green , 2 - Yellow, 3 - AliceBlue, 4 - AntiqueWhite, 5 - Aqua
     *     6 - Aquamarine, 7 - Azure, 8 - Beige, 9 - Bisque, 10 - Black, 11 - BlanchedAlmond,
     *     12 - Blue, 13 - BlueViolet, 14 - Brown, 15 - BurlyWood, 16 - CadetBlue, 17 - Chartreuse
     *     18 - Chocolate, 19 - Coral, 20 - CornflowerBlue, 21 - Cornsilk, 22 - Cyan, 23 - DarkBlue
     *     24 - DarkCyan, 25 - DarkGoldenrod, 26 - DarkGray, 27 - DarkGreen, 28 - DarkKhaki
     *     29 - DarkMagenta, 30 - DarkOliveGreen, 31 - DarkOrange, 32 - DarkOrchid, 33 - DarkRed
     *     34 - DarkSalmon, 35 - DarkSeaGreen, 36- DarkSlateBlue, 37 - DarkSlateGray, 38 - DarkTurquoise
     *     39 - DarkViolet, 40 - DeepPink, 41 - DeepSkyBlue, 42 - DimGray, 43 - DodgerBlue, 44 - FireBrick
     *     45 - FloralWhite, 46 - ForestGreen, 47 - Fuchsia, 48 - Gainsboro, 49 - GhostWhite
     *     50 - Gold, 51 - Goldenrod, 52 - Gray, 53 - Green, 54 - GreenYellow, 55 - Honeydew
     *     56 - HotPink, 57 - IndianRed, 58 - Indigo, 59 - Ivory, 60 - Khaki, 61 - Lavender
     *     62 - LavenderBlush, 63 - LawnGreen, 64 - LemonChiffon, 65 - LightBlue, 66 - LightCoral
     *     67 - LightCyan, 68 - LightGoldenrodYellow, 69 - LightGray, 70 - LightGreen, 71 - LightPink
     *     72 - LightSalmon, 73 - LightSeaGreen, 74- LightSkyBlue, 75 - LightSlateGray, 76 - LightSteelBlue
     *     77 - LightYellow, 78 - Lime, 79 - LimeGreen, 80 - Linen, 81 - Magenta, 82 - Maroon, 83 - MediumAquamarine
     *     84- MediumBlue, 85 - MediumOrchid, 86 - MediumPurple, 87 - MediumSeaGreen, 88 - MediumSlateBlue
     *     89 - MediumSpringGreen, 90 - MediumTurquoise, 91 - MediumVioletRed, 92 - MidnightBlue  
     *     93 - MintCream, 94 - MistyRose, 95 - Moccasin, 96 - NavajoWhite, 97 - Navy, 98 - OldLace
     *     99 - Olive, 100 - OliveDrab, 101 - Orange, 102 - OrangeRed, 103 - Orchid, 104 - PaleGoldenrod
     *     105 - PaleGreen, 106 - PaleTurquoise, 107 - PaleVioletRed, 108 - PapayaWhip, 109 - PeachPuff
     *     110 - Peru, 111 - Pink, 112- Plum, 113 - PowderBlue, 114 - Purple, 115 - Red, 116 - RosyBrown
     *     117 - RoyalBlue, 118 - SaddleBrown, 119 - Salmon, 120 - SandyBrown, 121 - SeaGreen, 122 - SeaShell
     *     123 - Sienna, 124 - Silver, 125 - SkyBlue, 126 - SlateBlue, 127 - SlateGray, 128 - Snow
     *     129 - SpringGreen, 130 - SteelBlue, 131 - Tan, 132 - Teal, 133 - Thistle, 134 - Tomato
     *     135 - Turquoise, 136 - Violet, 137 - Wheat, 138 - White, 139 - WhiteSmoke, 140 - Yellow
     *     141 - YellowGreen
     * (2) Posibilidad de ponerle parpadeo en 3 niveles distintos si se activa: -1 - Off , -2 - On, -3- Blinking
     * (3) No utilizado
	 * @return Cierto o falso en función de si ha ido bien o no.
	 */
    boolean USBButtonConfigurePermanent (int index, byte[] color);
	
	/**
	 * Con esta función cambiaremos temporalmente el color del led del botón
	 * Pero no se cambiará en memoria no volátil
	 * @param index Indice usado para seleccionar el dispositivo seytone.
	 * @param color Array de bytes de dimensión 4 con la siguiente información:
	 * (0) Estado del led: 0 - Off , 1 - On , 2- Blinking
     * (1) Color del led (Lista detallada en la función permanent)
     * (2) Posibilidad de ponerle parpadeo en 3 niveles distintos si se activa: -1 - Off , -2 - On, -3- Blinking
     * (3) No utilizado
	 * @return Cierto o falso en función de si ha ido bien o no.
	 */
    boolean USBButtonConfigureTemporary (int index, byte[] color);
    
    /**
	 * Obtenemos el último estado del botón
	 * @param index Indice usado para seleccionar el dispositivo seytone.
	 * @param color Valor booleano pasado al driver
	 * @return Cierto o falso en función de si ha ido bien o no.
	 */
    boolean USBButtonGetState (int index, boolean color);
    
    /**
     * Con esta función cambiaremos permanentemente el color del led del botón indicando RGB
     * en vez de tener que indicar el color mediante INT
     * @param index Indice usado para seleccionar el dispositivo seytone.
     * @param r Valor comprendido entre 0 y 255 indicando el nivel de rojo
     * @param g Valor comprendido entre 0 y 255 indicando el nivel de verde
     * @param b Valor comprendido entre 0 y 255 indicando el nivel de azul
     * @return Cierto o falso en función de si ha ido bien o no.
     */
    boolean USBButtonConfigureColor (int index, byte r, byte g, byte b);
    
}
