package com.minevan.bubbles.ghost.scary.wallpapers;

import java.util.Arrays;

/**
 * Pool of reusable elements indexed by position. If positions is null, the array is plain;
 * otherwise it is circular and positions[i] holds the position stored in slot i, with -1 meaning
 * empty.
 */
public abstract class ObjectPool<E>
{
	private E[] elements;
	private int[] positions;
	private int minimumCapacity;
	private int chunkSize;
	private int size;
	
	protected ObjectPool(int minimumCapacity, int chunkSize)
	{
		this.minimumCapacity = minimumCapacity;
		this.chunkSize = chunkSize;
	}
	
	public final void ensureCapacity(int minimumCapacity, int size)
	{
		// Grow existing storage when the requested capacity exceeds it
		if (elements != null)
		{
			if (minimumCapacity > elements.length)
			{
				// Round up to the next chunk
				int capacity = chunkSize * ((minimumCapacity / chunkSize) + 1);
				if (positions != null)
				{
					// Create a new array
					if (elements == null || elements.length < positions.length)
					{
						throw new IllegalStateException("positions.length > elements.length");
					}
					E[] newElements = newArray(capacity);
					int[] newPositions = new int[capacity];
					Arrays.fill(newPositions, -1);
					
					// Copy elements
					for (int i = 0; i < positions.length; i++)
					{
						int position = positions[i];
						if (position != -1)
						{
							// Copy element
							int index = position % capacity;
							newElements[index] = elements[i];
							newPositions[index] = position;
							
						} else {
							// Recycle element
							E element = elements[i];
							// Unoccupied slots still holding an element are recycled rather than
							// copied.
							if (element != null)
							{
								recycle(element);
							}
						}
					}
					
					// Set new chunks
					elements = newElements;
					positions = newPositions;
			
				} else if (elements != null) {
					// Create a growable array
					E[] newElements = newArray(capacity);
					System.arraycopy(elements, 0, newElements, 0, elements.length);
					elements = newElements;
				}
			}
		}
		// Allocate the initial storage
		if (elements == null)
		{
			// A plain array suffices when size fits within the larger of the requested and
			// configured minimums.
			if (size <= Math.max(minimumCapacity, this.minimumCapacity))
			{
				// A circular array is unnecessary
				elements = newArray(Math.max(size, minimumCapacity));
				positions = null;
				
			} else {
				// Use a circular array
				int capacity = Math.max(minimumCapacity, chunkSize);
				elements = newArray(capacity);
				positions = new int[capacity];
				Arrays.fill(positions, -1);
			}
		}
		this.size = size;
	}

	public final E get(int position)
	{
		// Ensure capacity
		ensureCapacity(elements != null ? elements.length : chunkSize, size);
		
		if (elements != null && elements.length >= size)
		{
			// Get element without modulus when all elements are visible
			if (elements[position] == null)
			{
				elements[position] = create();
			}
			
		} else if (elements != null) {
			// Get element with modulus because not all elements are visible
			int index = position % elements.length;
			if (elements[index] != null)
			{
				if (positions == null || positions[index] != position)
				{
					// Clean up the old element
					recycle(elements[index]);
				}
				
			} else {
				// Create a new element
				elements[index] = create();
			}
			if (positions != null)
			{
				positions[index] = position;
			}
		}
		return elements[elements.length >= size ? position : position % elements.length];
	}

	/**
	 * Create a new instance of the object pool's internal element.
	 * @return A new element.
	 */
	protected abstract E create();

	protected abstract void recycle(E element);

	protected abstract E[] newArray(int size);
}
