# Writes the silent sound placeholders that SoundManager plays: 0.1 s of 16-bit mono silence
# each. Run: python3 tools/sounds.py
import os
import wave

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')

for name in ('whistle1', 'whistle2', 'music'):
    with wave.open(os.path.join(OUT, name + '.wav'), 'wb') as w:
        w.setnchannels(1)
        w.setsampwidth(2)
        w.setframerate(8000)
        w.writeframes(bytes(1600))
