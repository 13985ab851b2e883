/**
 * Growable array of Sprite references: add appends, doubling the capacity from 10 when full, and
 * remove deletes the first entry identical to the given sprite, shifting later ones left to keep
 * their order. reset discards everything by allocating a fresh 10-slot array; callers read items
 * only below size.
 */
public class ObjectList {
    public Sprite[] items;

    private int capacity;
    public int size;

    public ObjectList() {
        this.reset();
    }

    public void add(Sprite sprite) {
        if (size == capacity) {
            capacity *= 2;
            Sprite[] newItems = new Sprite[capacity];
            for (int i = 0; i < size; i++) {
                newItems[i] = items[i];
            }
            items = newItems;
        }
        items[size++] = sprite;
    }

    public void remove(Sprite sprite) {
           for (int i = 0; i < size; i++) {
               if (items[i] == sprite){
                   for (int j = i; j < size - 1; j++) {
                     items[j] = items[j + 1];
                   }
                   size--;
                   break;
               }
           }
    }

    public void reset() {
        this.capacity = 10;
        this.size = 0;
        this.items = new Sprite[capacity];
    }
}
