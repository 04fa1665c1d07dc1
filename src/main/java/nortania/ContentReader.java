package nortania;

public interface ContentReader {
  ContentComparison read(boolean p1) throws ReadException;
}
