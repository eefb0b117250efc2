package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * Static parsers for array declarations held in text resources, plus instance methods that load
 * ".bin" resources whose bytes are nibble-swapped.
 */
public final class ResourceParser
{

	/**
	 * @param text Bloque de texto desde el cual cortar la cadena de números que deseamos como array de enteros.
	 * @param previousIdentifier Identificador de la que el texto que deseamos cortar previamente se encontraba asignada (Ej: "heroadvantages[][]="). 
	 * @return Array de enteros, recuperado y transformado a partir del bloque de texto pasado como parámetro.
	 */
	public static int[] parseIntArray(String text, String previousIdentifier)
	{
		int start = 0;
		int end = 0;
		boolean arrayFound = false;

		// When the identifier is absent, indexOf gives -1, so start becomes the identifier length
		// minus 1. The next test relies on exactly that value.
		start = text.indexOf(previousIdentifier) + previousIdentifier.length();
		
		
		if( start != (previousIdentifier.length()-1))
		{
			arrayFound = true; // Este nos sirve para preguntar luego si el array fue o no encontrado, de no serlo, el String que nos llega no tiene números para extraer
		
			// end is the first ';' after the identifier. If there is none, end stays 0 and the
			// bracket search below never runs.
			for(int i = start; i < text.length(); i++)
			{
				if(text.charAt(i) == ';')
				{
					end = i;break;
				}
			}	
		}

		if(arrayFound)
		{
			int open = 0;
			int close = 0;
			
			// Buscamos la fila del array que nos interesa (open es donde empieza y close donde termina el corchete que nos delimita la fila)
			
			for(int i = start; i < end; i++)
			{
				// The first '[' after the identifier holds the size. close is its first ']' before
				// the ';'.
				if(text.charAt(i) == '[')
				{
					open = i + 1;
					
					for(int j = i+1; j < end; j++)
					{
						if(text.charAt(j) == ']')
						{
							close = j;break;
						}
					}

					break;
				}
			}
			
			// parseamos la cantidad de columnas que hay en la fila (y por ende la dimensión del array o tamaño)
			
			StringBuffer buffer = new StringBuffer();
			int cols = 0;

			// The loop runs through close, so the ']' itself triggers the parse. For example,
			// "[12]" gives cols = 12. Any earlier non-digit resets the buffer, so only the last
			// digit run counts.
			for(int i = open; i <= close; i++)
			{
				if( text.charAt(i) >= '0' && text.charAt(i) <= '9')
				{
					buffer.append(text.charAt(i));
				}
				else
				{
					cols = Integer.parseInt(buffer.toString()); 
					buffer.delete(0, buffer.length());
				}
			}

			// Creamos el array del tamaño encontrado en el paso anterior
			
			int resourceArray[] = new int[cols];
			int index = 0;
			
			// nos ubicamos en la plantilla (close seguirá siendo el indice del final del corchete de la declaración)
			
			for(int i = close; i < text.length(); i++)
			{
				// Data starts at the first '{' after the size bracket. close is then reused for
				// the first '}' after it.
				if(text.charAt(i) == '{')
				{
					open = i; break;
				}
			}

			for(int i = open; i < text.length(); i++)
			{
				if(text.charAt(i) == '}')
				{
					close = i; break;
				}
			}

			
			// Empezamos a parsear (open = inicio de datos, close = fin de datos)
			
			buffer.delete(0, buffer.length());
		
			// A value is stored only on ',' or '}'. Other non-digits, such as spaces or '-', are
			// neither kept nor stored. Values beyond cols are dropped. For example, "{3, 14}" with
			// cols 2 gives {3, 14}.
			for(int i = open + 1; i <= close; i++)
			{
				if( text.charAt(i) >= '0' && text.charAt(i) <= '9')
				{
					buffer.append(text.charAt(i));
				}
				else
				{
					if(index < resourceArray.length && (text.charAt(i) == ',' || text.charAt(i) == '}') )
					{
						resourceArray[index] = Integer.parseInt(buffer.toString());
						index ++;
						buffer.delete(0, buffer.length());
					}
				}
			}

			return resourceArray;
		}
		
		// The identifier was not found in text.
		return null;
	}

	/**
	 * Procesa un array de dos dimensiones.
	 * 
	 * @param text                Bloque de texto de entrada.
	 * @param previousIdentifier  Identificador previo a la declaración del array.
	 * @return Array de enteros con los datos obtenidos.
	 */
	public static int[][] parseIntMatrix(String text, String previousIdentifier)
	{
		int start = 0;
		int end = 0;

		boolean arrayFound = false;

		start = text.indexOf(previousIdentifier) + previousIdentifier.length();
		
		
		// Same not-found test as in parseIntArray.
		if( start != (previousIdentifier.length()-1))
		{
			arrayFound = true; // Este nos sirve para preguntar luego si el array fue o no encontrado, de no serlo, el String que nos llega no tiene números para extraer
		
			for(int i = start; i < text.length(); i++)
			{
				if(text.charAt(i) == ';')
				{
					end = i;break;
				}
			}	
		}

		if(arrayFound)
		{
			int open = 0;
			int close = 0;
			
			// The first bracket after the identifier gives rows. The second bracket, searched from
			// close, gives cols.
			for(int i = start; i < end; i++)
			{
				if(text.charAt(i) == '[')
				{
					open = i + 1;
					
					for(int j = i+1; j < text.length(); j++)
					{
						if(text.charAt(j) == ']')
						{
							close = j;break;
						}
					}

					break;
				}
			}
			
			StringBuffer buffer = new StringBuffer();
			int rows = 0;
			int cols = 0;

			for(int i = open; i <= close; i++)
			{
				if( text.charAt(i) >= '0' && text.charAt(i) <= '9')
				{
					buffer.append(text.charAt(i));
				}
				else
				{
					rows = Integer.parseInt(buffer.toString()); 
					buffer.delete(0, buffer.length());
				}
			}
			
			for(int i = close; i < end; i++)
			{
				if(text.charAt(i) == '[')
				{
					open = i + 1;
					
					for(int j = i+1; j < text.length(); j++)
					{
						if(text.charAt(j) == ']')
						{
							close = j;break;
						}
					}

					break;
				}
			}

			for(int i = open; i <= close; i++)
			{
				if( text.charAt(i) >= '0' && text.charAt(i) <= '9')
				{
					buffer.append(text.charAt(i));
				}
				else
				{
					cols = Integer.parseInt(buffer.toString());
					buffer.delete(0, buffer.length());
				}
			}
			
			buffer.delete(0, buffer.length());

			int resourceArray[][] = new int[rows][cols];
			int index = 0;
			
			for(int i = close; i < end; i++)
			{
				if(text.charAt(i) == '{')
				{
					open = i + 1;break;
				}
			}

			// Only a '}' directly followed by ';' ends the data, so the inner row braces do not
			// stop the scan.
			for(int i = open; i < end; i++)
			{
				if( text.charAt(i) == '}' && text.charAt(i + 1) == ';')
				{
					close = i;break;
				}
			}

			boolean comment = false;

			for(int i = open; i <= close; i++)
			{
				if(text.charAt(i) == '/' && text.charAt(i+1) == '*')
					comment = true;
				else if(text.charAt(i) == '/' && text.charAt(i-1) == '*')
					comment = false;

				if(!comment)
				{
					// A ',' or '}' right after a '}' stores nothing, so "},{" between rows adds no
					// empty value.
					if(text.charAt(i) >= '0' && text.charAt(i) <= '9') 
					{
						buffer.append(text.charAt(i));
					}
					else if(  index < ( rows * cols) && 
						    (  (text.charAt(i-1) != '}' && text.charAt(i) == ',') || (text.charAt(i-1) != '}' && text.charAt(i) == '}')  ) 
						   ) 
					{
						// Values fill row-major order. With cols 3, index 4 lands in [1][1].
						resourceArray[index / cols][index % cols] = Integer.parseInt(buffer.toString());
						index ++;
						buffer.delete(0, buffer.length());
						
					}
				}
			}

			return resourceArray;
		}
		
		return null;
	}

	/**
	 * Procesado especial para facilitar transformaciones decimal-hexadecimal de los datos extraídos del bloque de entrada.
	 * @param str    El método procesa todo el bloque de entrada, hasta encontrar la     secuencia 'An' (que anuncia el fin de nuestro array)
	 */
	public static int[][] parseHexMatrix(String str)
	{
		// Scanning stops at the first "An", or at the end of the string if there is none.
		int enBlock = str.length();

		for(int i = 0; i < str.length(); i++)
		{
			if(str.charAt(i) == 'A' && str.charAt(i+1) == 'n')
			{
				enBlock = i; break;
			}
		}
		
		int rows = 0;
		
		// Each '{' counts as one row, so the block has one brace pair per row and no outer pair.
		for(int i = 0; i < enBlock; i++)
		{
			if(str.charAt(i) == '{')
			{
				rows ++;
			}
		}
		
		int firstOpen = 0;
		int firstClose = 0;
		
		for(int i = 0; i < enBlock; i++)
		{
			if(str.charAt(i) == '{')
			{
				firstOpen = i; break;
			}
		}
		
		for(int i = 0; i < enBlock; i++)
		{
			if(str.charAt(i) == '}')
			{
				firstClose = i; break;
			}
		}
		
		int cols = 0;
		
		// cols is the comma count of the first row plus one, added at the character before '}'.
		// For example, "{A,1F,3}" gives 3.
		for(int i = firstOpen + 1; i < firstClose; i++)
		{
			if(str.charAt(i)== ',')
			{
				cols++;
			}
			
			if(i == firstClose -1)
			{
				cols++;
			}
		}

		StringBuffer buffer = new StringBuffer();
		int index = 0;
		int array[][] = new int[rows][cols];

		// Every '{', ',' or '}' flushes the buffer as base 16. An empty buffer is skipped, so
		// "},{" adds nothing. All other characters are kept, so whitespace between values makes
		// parseInt throw.
		for(int i = 0; i < enBlock; i++)
		{
			if(str.charAt(i) == '{' || str.charAt(i) == ','  || str.charAt(i) == '}')  // Separador
			{
				if(i != 0 && !(buffer.toString().equals("")) )
				{
					// Values past rows*cols are dropped.
					if(index/cols < rows) // si aún entran elementos en el array (tipo: Aij)
					{
						array[index/cols][index%cols] = Integer.parseInt(buffer.toString(),16);
						buffer.delete(0, buffer.length());
						index++;
					}
				}
			}
			else // Si está leyendo caracteres hex...
			{
				buffer.append(str.charAt(i));
			}
		}
		
		return array;
	}
	
	/**
	 * Reads "[a,b,c]" between the first '[' and the first ']'. The size is the comma count plus
	 * one, so "[]" yields a single 0.
	 */
	public static short[] parseShortArray(String text)
	{
		int open = text.indexOf("[");
		int close = text.indexOf("]");
		int commas = 0;
		
		for(int i = open+1; i < close; i++)
		{
			if(text.charAt(i) == ',')
			{
				commas++;
			}
		}

		StringBuffer buffer = new StringBuffer();

		short array[] = new short[commas+1];
		int index = 0;
		
		for(int i = open+1; i < close; i++)
		{
			if(text.charAt(i) == ',')
			{
				// The cast narrows to short. For example, 70000 becomes 4464.
				array[index] = (short)Integer.parseInt(buffer.toString());
				buffer.delete(0, buffer.length());
				index++;
			}
			else
			{
				buffer.append(text.charAt(i));

				// The last value has no trailing comma, so it is stored at the character just
				// before ']'.
				if( i == (close-1) )
				{
					array[index] = (short)Integer.parseInt(buffer.toString());
					buffer.delete(0, buffer.length());
					index++;
				}
			}
		}
		
		return array;
	}

	/**
	 * entries is a flat key/value sequence. The slice runs from just after the pair (key, value)
	 * up to the next pair with that key, or to the end of the array. Any exception returns null.
	 */
	public static String[] sliceByKey(String entries[], String key, int value)
	{
		try
		{
			String result[] = null;

			if(entries != null)
			{
				int inicio = 0;
				int fin = entries.length - 1;

				// -99999 selects the whole array.
				if(value != -99999) // Campos con clave = (.key = )
				{
					for(int i = 0; i < entries.length; i+=2)
					{
						if(entries[i].equals(key) && entries[i+1].equals(String.valueOf(value)))
						{
							// If the pair is never found, inicio stays 0 and the slice starts at
							// the beginning.
							inicio = i + 2; break;
						}
					}
					
					for(int i = 0; i < entries.length; i+=2)
					{
						if((i > inicio && entries[i].equals(key)) || i == (entries.length-2))
						{
							// Reaching the last pair extends the slice to the end of entries.
							if(i == (entries.length-2))
							{
								fin = i + 2; break;
							}
							else
							{
								fin = i; break;
							}
						}
					}
				}
				else // Procesado estilo lista: se toma el array completo
				{
					inicio  = 0;
					fin 	= entries.length;
				}
				
				// An empty slice returns null rather than an empty array.
				if((fin - inicio) > 0)
				{
					result = new String[fin-inicio];
					
					for(int i=0; i < result.length; i++)
					{
						result[i] = entries[i+inicio];
					}

					return result;
				}
				else
				{
					return null;
				}
				
			}
			else
			{
				return null;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * 
	 * @param name  Nombre del recurso (sin extensión).
	 */
	public final String[] parseEntries(String name)
	{
		String result[] = null;
		
		String text 		= loadText(name);

		if(text != null)
		{
			int numEntradas = 0;

			/* Definimos el array que contendrá las entradas */
			for(int i = 0; i < text.length(); i++)
			{
				if(text.charAt(i) == '#')
				{
					numEntradas ++;
				}
			}

			result = new String[numEntradas*2];
			
			int index = 0;
			StringBuffer buffer = new StringBuffer();

			for(int i = 0; i < text.length(); i++)
			{
				// At index 0, only a digit or '-' is kept. Any other first character is dropped.
				if( ( ( (i == 0) && (text.charAt(i) >= '0' && text.charAt(i) <= '9' || text.charAt(i)== '-') ) // Primera entrada
					|| (i > 0) )
					&& text.charAt(i) != '#' && text.charAt(i) != '&') // Id de frase
				{
					buffer.append(text.charAt(i));
				}
				else if(text.charAt(i) == '#') // Id final de frase
				{
					result[index] = buffer.toString();
					index++;
					buffer.delete(0, buffer.length());
				}
				else if(text.charAt(i) == '&') // Id final de titulo
				{
					result[index] = buffer.toString();
					buffer.delete(0, buffer.length()); // Nuevo buffer
					index++;
					
					// Together with the loop increment, this skips the two characters after '&'.
					i += 2;
				}
			}

			return result;
		}
		
		return result;
	}

	/**
	 * @param name   Nombre del archivo (sin extensión .bin).
	 */
	public final String joinEntries(String name)
	{
		StringBuffer res = new StringBuffer();
		String entries[] = parseEntries(name);

		for(int i = 0; i < entries.length; i+=2)
		{
			if(i == 0)
			{
				res.append(entries[i+1]);
			}
			else
			{
				res.append((new StringBuffer(String.valueOf('\n')).append(entries[i+1])).toString());
			}
		}

		return res.toString();
	}
	
	/**
	 * Carga el contenido de texto de un archivo determinado.
	 * @param name 	Nombre del archivo (sin extensión, el método cargará siempre y cuando sea *.bin).
	 * @return String con el contenido de texto.
	 */
	public final String loadText(String name)
	{
		byte byteFile[] = null;
			
		try 
		{
			// ".bin" is always appended. Read failures are printed, and the method then returns
			// null.
			byteFile = this.readResource((new StringBuffer(String.valueOf(name)).append(".bin")).toString());
		} 
		catch (Throwable e) 
		{
			e.printStackTrace();
		}

		String text = null;

		try 
		{
			if(byteFile != null)
			{
				// The bytes are decoded only after readResource has swapped their nibbles.
				text = new String(byteFile, "UTF-8");
				text=text.substring(0, text.length());
			}
		} 
		catch (UnsupportedEncodingException e) 
		{
			e.printStackTrace();
		}
		
		return text;
	}
	
	/**
	 * Lee un recurso completo y le intercambia los nibbles de cada byte.
	 */
	private byte[] readResource(String name) throws IOException
	{
		// The stream is read byte by byte. Read errors are swallowed, so whatever bytes arrived
		// before the error are still used.
		InputStream resourceStream 		= this.getClass().getResourceAsStream(name);
		ByteArrayOutputStream rStream 	= new ByteArrayOutputStream();

		int temporal = 0;

        try
        {
            while ((temporal = resourceStream.read()) != -1)
            {
            	rStream.write(temporal);
            }
        }
        catch (Exception e) {}

        byte[] result = ResourceParser.swapNibbles(rStream.toByteArray());

        if (resourceStream != null)
        {    
			resourceStream.close();
        }
        
        return result;
	}
	
	private static byte[] swapNibbles(byte[] rawData)
	{
        for (int position = 0; position < rawData.length; position++)
        {
             // The value is swapped in place. For example, 0x4A becomes 0xA4. The & 0x0F after >>
             // 4 discards sign extension, so 0xF1 becomes 0x1F.
             rawData[position] = (byte) (((rawData[position] >> 4) & 0x0F) + ((rawData[position] & 0x0F) << 4));
        }
        
        return rawData;
    }
}
